/*
 * Verification-code screen. setupView binds the subtext, the code field and the resend button,
 * then attaches a PhoneTextWatcher to the field and a ResendClickListener to the button. The
 * number given through setPhone is shown in the subtext and is also read by the resend listener,
 * and getCode hands the typed code to the host.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.util.StringUtils;

public class PhoneConfirmationFragment extends BaseFragment {

    /**
     * Package-visible so ResendClickListener can read it. While it is null, resend clicks do
     * nothing.
     */
    String phone = null;

    protected TextView subtextView;
    protected EditText codeInput;
    protected TextView resendButton;

    @Override
    public void setupView(View view, Bundle args) {
        bindViews(view);
        setupCodeWatcher();
        setupResendButton();
    }

    private void bindViews(View view) {
        subtextView = (TextView) view.findViewById(R.id.login_phone_confirmation_subtext);
        resendButton = (TextView) view.findViewById(R.id.login_phone_confirmation_resend_button);
        codeInput = (EditText) view.findViewById(R.id.login_phone_confirmation_input);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ewallet_fragment_confirm_phone_number;
    }

    public int getTitleResId() {
        return R.string.confirm;
    }

    private void setupResendButton() {
        resendButton.setOnClickListener(new ResendClickListener(this));
    }

    public void setPhone(String phone) {
        // The number is stored even when the view or context is missing, but setupView does not
        // reapply it to the subtext, so an early call only sets the field.
        this.phone = phone;
        Context context = getContext();
        if (context != null && subtextView != null) {
            // The subtext is only updated once the view has been bound.
            subtextView.setText(context.getString(R.string.enter_verification_code_sent_to_s,
                    StringUtils.formatPhoneNumber(context, phone)));
        }
    }

    /**
     * Updates displayed code to the passed value.
     *
     * @param code the code text to be displayed
     */
    public void setCode(String code) {
        // Requires the view to be bound first. Setting the text also runs the PhoneTextWatcher.
        codeInput.setText(code);
    }

    /**
     * Resets previously entered code.
     */
    public void clearCode() {
        codeInput.setText("");
    }

    private void setupCodeWatcher() {
        codeInput.addTextChangedListener(new PhoneTextWatcher(this));
    }

    /**
     * Returns null both before the view exists and when the field has no Editable, so callers must
     * handle null rather than an empty string.
     */
    public String getCode() {
        if (codeInput == null) {
            return null;
        }
        Editable text = codeInput.getText();
        return text == null ? null : text.toString();
    }

}
