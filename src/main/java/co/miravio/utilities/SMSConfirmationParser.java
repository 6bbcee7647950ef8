/*
 * Pulls a four-digit confirmation code from the end of an SMS body that mentions "Zen", and
 * returns null when the text doesn't fit that shape.
 */
package co.miravio.utilities;

import android.telephony.SmsMessage;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSConfirmationParser {

    /**
     * Matches exactly one whitespace character followed by four digits, anchored to the whole
     * five-character tail that extractCode cuts off.
     */
    private static final Pattern confirmationCodeRegex = Pattern.compile("^\\s(\\p{javaDigit}{4})$");
    private static final Pattern unicodeOutliers = Pattern.compile("[^\\x00-\\x7F]", Pattern.CASE_INSENSITIVE);

    public static String parseConfirmationCode(SmsMessage message) throws UnsupportedEncodingException {

        // The body is round-tripped through UTF-8 bytes, which is where the declared
        // UnsupportedEncodingException comes from.
        final byte[] raw = message.getMessageBody().getBytes("UTF-8");
        String messageBody = new String(raw, "UTF-8");
        return extractCode(messageBody);
    }

    public static String extractCode(String message) {
        String confirmationCode = null;
        // Every non-ASCII character becomes a space first. A code placed right after such a
        // character therefore still has the whitespace the pattern needs, and non-ASCII digits
        // can't become part of the code.
        message = unicodeOutliers.matcher(message).replaceAll(" ");
        if (!StringUtils.isBlank(message) && message.length() > 5 && message.contains("Zen")) {
            // Example: "Your Zen code is 4821" keeps " 4821" and yields "4821". "Zen code:4821"
            // has no space before the digits and yields null.
            message = message.substring(message.length() - 5);
            Matcher matcher = confirmationCodeRegex.matcher(message);
            if (matcher.find()) {
                //The confirmation code is the last 4digits of the message
                confirmationCode = matcher.group(1);
            }
        }
        return confirmationCode;
    }
}
