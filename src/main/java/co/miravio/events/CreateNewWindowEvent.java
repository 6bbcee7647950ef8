/*
 * Event that wraps an Android Message, stores it as given and returns it unchanged.
 */
package co.miravio.events;

import android.os.Message;

public class CreateNewWindowEvent
{
    Message resultMsg;

    public CreateNewWindowEvent(Message resultMsg)
    {
        this.resultMsg = resultMsg;
    }

    public Message getResultMsg()
    {
        return resultMsg;
    }
}
