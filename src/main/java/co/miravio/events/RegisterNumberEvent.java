/*
 * Result event holding a success flag and an optional JanaApiError, which are set independently of
 * each other. The one-argument constructor leaves the error null. getError wraps the error in an
 * Optional, so callers test for its presence rather than checking for null.
 */
package co.miravio.events;

import java.util.Optional;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;

public class RegisterNumberEvent
{
    private JanaApiError error;
    private boolean success;

    public RegisterNumberEvent(boolean success, JanaApiError error)
    {
        this.success = success;
        this.error = error;
    }

    public RegisterNumberEvent(boolean success)
    {
        this(success, null);
    }

    public Optional<JanaApiError> getError()
    {
        return Optional.ofNullable(error);
    }

    public boolean isSuccessful()
    {
        return success;
    }
}
