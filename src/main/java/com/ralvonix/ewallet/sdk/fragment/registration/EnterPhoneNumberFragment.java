/*
 * Phone-number entry screen. setupView binds the views, wires the clear button and the input
 * listeners, then builds the country picker. The country saved through CountryHelper drives both
 * the dialing-code label and whether the phone field is enabled, and choosing a country in the
 * spinner saves it and refreshes the label. setPhone works before or after the view exists,
 * because the value is kept and reapplied in setupInputListeners. getPhoneNumber joins the current
 * dialing code to the typed text and normalizes the result.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.util.StringUtils;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EnterPhoneNumberFragment extends BaseFragment
        implements AdapterView.OnItemSelectedListener {

    private static final String TAG = EnterPhoneNumberFragment.class.getSimpleName();

    /**
     * phoneInput is read directly by ClearClickListener. Both fields stay null until setupView
     * runs.
     */
    protected EditText phoneInput;
    protected EditText countryCodeInput;
    private ImageView clearButton;
    private View countrySelectLayout;
    private KeyValueSpinner countrySpinner;
    /**
     * Number given through setPhone before the view exists. It is written into the field once the
     * text listeners are attached.
     */
    private String preselectedPhone = null;

    private void bindViews(View view) {
        phoneInput = (EditText) view.findViewById(R.id.login_phone_number_input);
        countryCodeInput = (EditText) view.findViewById(R.id.login_phone_number_country_code);
        clearButton = (ImageView) view.findViewById(R.id.login_phone_number_clear);
        countrySelectLayout = view.findViewById(R.id.login_phone_number_country_select_layout);
        countrySpinner = (KeyValueSpinner) view.findViewById(R.id.login_phone_number_country_select_spinner);
    }

    @Override
    public void setupView(View view, Bundle args) {
        // bindViews must run first, because every later step dereferences the bound views.
        bindViews(view);
        setupClearButton();
        setupInputListeners();
        setupCountrySelect();
    }

    private void setupCountrySelect() {
        Context context = getContext();
        // Without a context neither the helper lookups nor the string resources can be reached, so
        // the picker is left as inflated.
        if (context == null) {
            return;
        }
        // update country code always
        updateCountryCodeLabel();

        // When no lookup is needed the picker is hidden, and the phone field keeps the enabled
        // state it has in the layout.
        if (!CountryHelper.needsCountryLookup(context)) {
            countrySelectLayout.setVisibility(View.GONE);
        } else {
            // The first entry has an empty key and the localized prompt as its label, followed by
            // the countries sorted by display name.
            Map<String, String> countryInfo = sortedWithDefault(CountryHelper.getCountryNameMap(context), context.getString(R.string.select_country));
            KeyValueSpinner.KeyValueAdapter adapter = KeyValueSpinner.KeyValueAdapter.fromMap(context, countryInfo, R.layout.ewallet_ui_spinner_item);
            adapter.hidePrompt();
            countrySpinner.setAdapter(adapter);

            // A country that is already saved is preselected. Otherwise typing is blocked until a
            // country is chosen.
            String currentCountry = CountryHelper.getCountry(context);
            if (!StringUtils.isEmpty(currentCountry)) {
                countrySpinner.setSelectionByKey(currentCountry);
                phoneInput.setEnabled(true);
            } else {
                // no country selected yet: phone input stays disabled
                phoneInput.setEnabled(false);
            }

            // The listener is attached only after the preselection has been applied.
            countrySpinner.setOnItemSelectedListener(this);
            countrySelectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a LinkedHashMap whose order is the prompt under the empty key, then the input
     * entries sorted by value. Example: {DE=Germany, AT=Austria} gives {""=prompt, AT=Austria,
     * DE=Germany}. An input entry with an empty key would overwrite the prompt's label but stay
     * first, because re-putting a key keeps its insertion position.
     */
    private static Map sortedWithDefault(Map map, String defaultTitle) {

        List<Map.Entry> list = new LinkedList<Map.Entry>(map.entrySet());
        Collections.sort(list, new CountryComparator());

        Map countryNames = new LinkedHashMap();
        countryNames.put("", defaultTitle);
        for (Map.Entry item : list) {
            countryNames.put(item.getKey(), item.getValue());
        }
        return countryNames;
    }

    /**
     * The clear button is shown only while the field has text; it is hidden when the Editable is
     * null or StringUtils.isEmpty reports the text empty.
     */
    final void updateClearVisibility() {
        Editable text = phoneInput.getText();
        clearButton.setVisibility(text == null || StringUtils.isEmpty(text.toString()) ? View.GONE : View.VISIBLE);
    }

    private void setupClearButton() {
        // Starts hidden to match a field that is empty right after binding.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new ClearClickListener(this));
    }

    /**
     * Stores the number so it survives until the view is built. When the field already exists, it
     * is updated at once, which also runs its text watchers.
     */
    public void setPhone(String phone) {
        this.preselectedPhone = phone;
        if (phoneInput != null) {
            phoneInput.setText(phone);
        }
    }

    private void setupInputListeners() {
        // Both listeners are attached before the preselected text is set, so that text passes
        // through PhoneNumberWatcher just like typed input.
        phoneInput.setOnEditorActionListener(new EditorActionListener(this));

        phoneInput.addTextChangedListener(new PhoneNumberWatcher(this));

        if (!StringUtils.isEmpty(preselectedPhone)) {
            phoneInput.setText(preselectedPhone);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ewallet_fragment_enter_phone_number;
    }

    public int getTitleResId() {
        return R.string.next;
    }

    /**
     * Returns null before the view exists. Example: dialing code 49 and typed 0151 give "490151"
     * before StringUtils.normalizePhone runs. An empty field still yields the dialing code alone,
     * normalized.
     */
    public String getPhoneNumber() {
        if (phoneInput == null) {
            return null;
        }
        Editable text = phoneInput.getText();
        // get the phone number
        String phone = (text == null) ? "" : text.toString();
        // prepend the country code
        phone = CountryHelper.getDialingCode(getContext()) + phone;
        // normalize
        phone = StringUtils.normalizePhone(phone);

        return phone;
    }

    private void onCountrySelected() {
        // Saves whatever key the spinner reports, then rebuilds the label from the dialing code of
        // the saved country.
        String country = (String) countrySpinner.getKey();
        Log.i(TAG, "Setting country to " + country);
        CountryHelper.saveCountry(getContext(), country);
        updateCountryCodeLabel();
    }

    private void updateCountryCodeLabel() {
        // Example: a dialing code of 44 is shown as "+44". Locale.ENGLISH keeps the formatting
        // independent of the device locale. With no code, the field is cleared and hidden.
        String dialingCode = CountryHelper.getDialingCode(getContext());
        if (StringUtils.isEmpty(dialingCode)) {
            countryCodeInput.setText("");
            countryCodeInput.setVisibility(View.GONE);
        } else {
            countryCodeInput.setText(String.format(Locale.ENGLISH, "+%s", dialingCode));
            countryCodeInput.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int pos, long id) {
        onCountrySelected();
        // Enabling depends on the country read back after saving, not on the spinner directly.
        if (!StringUtils.isEmpty(CountryHelper.getCountry(getContext()))) {
            phoneInput.setEnabled(true);
        } else {
            phoneInput.setEnabled(false);
        }
    }

    /**
     * The saved country is left unchanged when the selection disappears.
     */
    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
