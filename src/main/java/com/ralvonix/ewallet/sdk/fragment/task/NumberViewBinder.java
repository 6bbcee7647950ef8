/*
 * Fills the header and number rows of the SectionedAdapter used by ManageNumberTaskFragment. Each
 * number row shows a title, a detail line, a coloured SIM icon and a tap handler, and the fragment
 * reference supplies a Context and the edit action.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.adapter.SectionedAdapter.SectionListener;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.util.StringUtils;

import java.util.Locale;

class NumberViewBinder implements SectionListener {
    final ManageNumberTaskFragment fragment;

    NumberViewBinder(ManageNumberTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueSelected(View valueView, Object value) {
        // The adapter hands over an untyped value. Only PhoneNumber instances are expected in this
        // list, and anything else fails the cast.
        bindNumber(valueView, (PhoneNumber) value);
    }

    @Override
    public void onHeaderSelected(View headerView, String headerValue) {
        ((TextView) headerView.findViewById(R.id.widget_number_header_title)).setText(headerValue);
    }

    /**
     * Text comes from one of two layouts. With a nickname, the title is the nickname and the
     * details read "operator formatted-number". Without one, the title is the formatted number and
     * the details read "operator (circle)", or just the operator when there is no circle. For
     * example, operator "OpA" with circle "North" and no nickname gives details "OpA (North)".
     */
    public void bindNumber(View v, PhoneNumber number) {
        TextView nicknameOrNumber = (TextView) v.findViewById(R.id.widget_number_details_nickname);
        TextView operatorAndCircle = (TextView) v.findViewById(R.id.widget_number_details_details);
        ImageView icon = (ImageView) v.findViewById(R.id.widget_number_details_icon);

        if (!StringUtils.isEmpty(number.getNickname())) {
            nicknameOrNumber.setText(number.getNickname());
            // Locale.ENGLISH keeps the "%s %s" formatting independent of the device locale.
            operatorAndCircle.setText(String.format(
                    Locale.ENGLISH,
                    "%s %s",
                    number.getOperatorName(),
                    StringUtils.formatPhoneNumber(fragment.numberList.getContext(), number.getNumber())
            ));
        } else {
            // The Context for formatting is taken from the fragment's RecyclerView, since the
            // binder keeps no Context of its own.
            nicknameOrNumber.setText(StringUtils.formatPhoneNumber(fragment.numberList.getContext(), number.getNumber()));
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

        if (number.isEnabled()) {
            icon.setImageResource(R.drawable.ic_sim_card_pink_32dp);
        } else {
            icon.setImageResource(R.drawable.ic_sim_card_grey_32dp);
        }

        // A fresh listener is set on every bind. A recycled row view therefore always opens the
        // number it currently shows.
        v.setOnClickListener(new NumberClickListener(this, number));
    }
}
