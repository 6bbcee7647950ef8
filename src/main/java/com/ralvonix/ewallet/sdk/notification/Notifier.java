/*
 * Contract for a displayable notice: show it using a context and arguments, and report its
 * notification type.
 */
package com.ralvonix.ewallet.sdk.notification;

import android.content.Context;
import android.os.Bundle;

public interface Notifier {
    void show(Context context, Bundle args);
    NotificationType getType();
}
