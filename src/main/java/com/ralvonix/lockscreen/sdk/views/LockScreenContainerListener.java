package com.ralvonix.lockscreen.sdk.views;

/**
 * Callbacks for the unlock events raised by LockScreenContainer.
 */
public interface LockScreenContainerListener {

    /**
     * Raised when a drag ends by unlocking the screen.
     */
    void onScreenUnlock();
    /**
     * Raised by an engagement drag, the open button, or a completed hold timer.
     */
    void onEngagementUnlock();
}
