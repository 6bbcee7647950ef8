/*
 * Parses a data URI string into its MIME type, encoding name and payload, and can decode the
 * payload to bytes. fromString matches the header with a regular expression and builds an instance
 * from the captured groups. decodeData then switches on the encoding and supports only base64.
 */
package co.miravio.models;

import app.logging.Logger;

import android.util.Base64;

import com.ralvonix.apiclient.util.Strings;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataUri {
    private static final String TAG = DataUri.class.getSimpleName();

    private static final String BASE_64 = "base64";
    private static final String DATA_PREFIX = "data:";
    /**
     * Group 1 is the MIME type, any ";name=value" parameters are skipped, group 2 is the encoding
     * token before the comma, and group 3 is the payload characters after it (word characters, '/'
     * and '+'). For example, "data:image/png;base64,iVBOR" yields image/png, base64 and iVBOR. A
     * URI without an encoding token does not match.
     */
    private static Pattern DATA_URI_HEADER = Pattern.compile("data:([\\w/+.-]+)(?:;[\\w.+-]+=[^;,]*)*;(\\w+),([\\w/+]+)");

    private String mimeType;
    private String encoding;
    private String encodedData;


    /**
     * Checks only the prefix, so a string that passes here can still fail to parse in fromString.
     */
    public static boolean isDataUri(String uri) {
        return !Strings.isEmpty(uri) && uri.startsWith(DATA_PREFIX);
    }

    /**
     * Returns null for null or empty input, and also when no match is found; only the second case
     * is logged. Because find() is used, the match need not start at the beginning of the string.
     */
    public static DataUri fromString(String uri) {
        if (Strings.isEmpty(uri)) {
            return null;
        }

        DataUri dataUri = null;
        Matcher matcher = DATA_URI_HEADER.matcher(uri);

        if (!matcher.find()) {
            Logger.error(TAG, "Failed to parse data URI");
        } else {
            String mime = matcher.group(1);
            String enc = matcher.group(2);
            String data = matcher.group(3);

            dataUri = new DataUri(mime, enc, data);
        }

        return dataUri;
    }


    public DataUri(String mimeType, String encoding, String encodedData) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.encodedData = encodedData;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getEncodedData() {
        return encodedData;
    }

    /**
     * Returns null, after logging, for any encoding other than exactly "base64"; the comparison is
     * case-sensitive.
     */
    public byte[] decodeData() {
        byte[] data = null;

        switch (getEncoding()) {
            case BASE_64:
                data = decodeBase64();
                break;

            default:
                Logger.error(TAG, "Unsupported encoding: " + getEncoding());
                break;
        }

        return data;
    }

    /**
     * Turns the payload text into UTF-8 bytes, then decodes them with Base64 DEFAULT flags.
     */
    private byte[] decodeBase64() {
        Charset charset = Charset.forName("utf-8");
        return Base64.decode(getEncodedData().getBytes(charset), Base64.DEFAULT);
    }

}
