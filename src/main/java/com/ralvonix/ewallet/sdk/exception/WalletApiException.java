/*
 * Base wallet API error whose factory turns an exception name reported by the server into the
 * matching typed subclass, and each subclass supplies its own message resource.
 */
package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;

public class WalletApiException extends JanaApiError {

    /**
     * Matches exact, case-sensitive simple class names only. A null name, an unknown name, or a
     * package-qualified name such as one ending in ".UserNotFoundException" all fall through to
     * null, so callers must handle a null result.
     */
    public static WalletApiException fromClassName(String fullName) {
        if (fullName != null) {
            switch (fullName) {
                case "InsufficientBalanceException":
                    return new InsufficientBalanceException();
                case "PhoneNumberAlreadyRegisteredException":
                    return new PhoneNumberAlreadyRegisteredException();
                case "InternationalGiftingException":
                    return new InternationalGiftingException();
                case "SelfGiftingException":
                    return new SelfGiftingException();
                case "TargetNumberNotFoundException":
                    return new TargetNumberNotFoundException();
                case "UserNotFoundException":
                    return new UserNotFoundException();
            }
        }
        return null;
    }

}
