/*
 * Base for typed push messages: keeps the Bundle's message_key value and leaves the action taken
 * to each subclass's invoke.
 */
package co.miravio.gcmmessage;

import android.content.Context;
import android.os.Bundle;

public abstract class RichGcmMessage
{
    private String messageKey;

    public RichGcmMessage(Bundle bundle)
    {
        this.messageKey = bundle.getString("message_key");
    }

    public String getMessageKey()
    {
        return messageKey;
    }

    public abstract void invoke(Context context);
}
