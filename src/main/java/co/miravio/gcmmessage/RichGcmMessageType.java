/*
 * Maps a push message type string to the RichGcmMessage subclass that handles it and builds
 * instances of that subclass by reflection. fromString resolves the type and returns null instead
 * of throwing. getMessageInstance calls the subclass's Bundle constructor and also returns null on
 * any failure, so callers must check both results.
 */
package co.miravio.gcmmessage;

import app.logging.Logger;

import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public enum RichGcmMessageType
{
    /**
     * Each constant's class must declare a public constructor that takes a Bundle, because
     * getConstructor only finds public constructors.
     */
    CREDIT_RECEIVED("credit_received", CreditMessage.class);

    private final static String TAG = RichGcmMessageType.class.getSimpleName();

    private String name;
    private Class<? extends RichGcmMessage> notificationClass;

    <T extends RichGcmMessage> RichGcmMessageType(String name, Class<T> notificationClass)
    {
        this.name = name;
        this.notificationClass = notificationClass;
    }

    public static RichGcmMessageType fromString(String value)
    {
        RichGcmMessageType richGcmMessageType = null;

        if (!TextUtils.isEmpty(value))
        {
            try
            {
                // Matches on the constant name, not on the name field: "credit_received"
                // upper-cases to CREDIT_RECEIVED and resolves. Locale.US keeps the case mapping
                // the same whatever the device locale is.
                richGcmMessageType = RichGcmMessageType.valueOf(value.toUpperCase(Locale.US));
            }
            catch (IllegalArgumentException e)
            {
                // do nothing if value is not found
            }
        }

        return richGcmMessageType;
    }

    public Class<? extends RichGcmMessage> getMessageClass()
    {
        return this.notificationClass;
    }

    public RichGcmMessage getMessageInstance(Bundle bundle)
    {
        try
        {
            Constructor<?> constructor = this.notificationClass.getConstructor(Bundle.class);
            // A constructor that throws, such as CreditMessage with a missing numeric field,
            // surfaces as InvocationTargetException and yields null.
            return (RichGcmMessage) constructor.newInstance(bundle);
        }
        catch (NoSuchMethodException e)
        {
            Logger.d(TAG, e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            Logger.d(TAG, e.getMessage());
        }
        catch (InstantiationException e)
        {
            Logger.d(TAG, e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            Logger.d(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
