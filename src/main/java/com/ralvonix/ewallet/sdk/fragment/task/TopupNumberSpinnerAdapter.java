/*
 * Adapter for the top-up number spinner. It is keyed by phone number string and renders each
 * PhoneNumber as a title plus a detail line. The Context passed in is used for formatting phone
 * numbers.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.util.StringUtils;
import com.ralvonix.ewallet.sdk.view.KeyViewSpinner;

import java.util.Locale;
import java.util.Map;

class TopupNumberSpinnerAdapter extends KeyViewSpinner.KeyedSpinnerAdapter {
    final TopupTaskFragment fragment;
    final Context context;

    TopupNumberSpinnerAdapter(
        TopupTaskFragment fragment,
        Map<String, PhoneNumber> numberMap,
        int numberLayoutId,
        Context context
    ) {
        super(numberMap, numberLayoutId);
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void bindView(Object value, View view) {
        bindNumber((PhoneNumber) value, view);
    }

    /**
     * The final text follows the branch below. With a non-empty nickname, the title is the
     * nickname and the details read "operator formatted-number". Otherwise the title is the
     * formatted number and the details read "operator (circle)", or the operator alone when there
     * is no circle.
     */
    public void bindNumber(PhoneNumber number, View v) {
        TextView nicknameOrNumber = (TextView) v.findViewById(R.id.widget_topup_spinner_number_name);
        TextView operatorAndCircle = (TextView) v.findViewById(R.id.widget_topup_spinner_number_details);

        nicknameOrNumber.setText(number.getNickname() != null ? number.getNickname()
                : StringUtils.formatPhoneNumber(context, number.getNumber()));

        if (!StringUtils.isEmpty(number.getNickname())) {
            nicknameOrNumber.setText(number.getNickname());
            // Locale.ENGLISH fixes the "%s %s" formatting regardless of the device locale.
            operatorAndCircle.setText(String.format(
                    Locale.ENGLISH,
                    "%s %s",
                    number.getOperatorName(),
                    StringUtils.formatPhoneNumber(context, number.getNumber())
            ));
        } else {
            // A nickname that is null or counts as empty under StringUtils.isEmpty lands here,
            // with the formatted number used as the title.
            nicknameOrNumber.setText(StringUtils.formatPhoneNumber(context, number.getNumber()));
            if (!StringUtils.isEmpty(number.getCircleName())) {
                operatorAndCircle.setText(String.format(
                        Locale.ENGLISH,
                        "%s (%s)",
                        number.getOperatorName(),
                        number.getCircleName()
                ));
            } else {
                operatorAndCircle.setText(number.getOperatorName());
            }
        }
    }
}
