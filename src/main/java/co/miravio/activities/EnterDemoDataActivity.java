/*
 * Collects a name, a birthday, a gender and at least one interest, then reports them and moves on
 * to the next registration step. A custom button in the action bar calls submitActionBar, which
 * runs isDemoDataComplete. If that passes, it counts the four values through ApiClient and starts
 * the activity that RegistrationHelper.completeRegistration returns. Interest state lives in
 * InterestItem objects toggled by their views' listeners, and the spinner listener keeps the
 * gender choice in selectedGender. The birthday text is filled by onDateSet, after onClick has
 * opened the date picker.
 */
package co.miravio.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.customviews.FlowLayout;
import co.miravio.customviews.FlowLayoutItem;
import co.miravio.fragments.DatePickerFragment;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.listeners.DatePickerFragmentListener;
import co.miravio.utilities.ApiClient;

import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity lets the user enter demographic details: their name, their birthday,
 * their gender and interests. The entered values are reported through the ApiClient.
 */

public class EnterDemoDataActivity extends BaseZenActivity implements View.OnClickListener, DatePickerFragmentListener {

    @Bind (R.id.name_entry) EditText nameEntry;
    @Bind (R.id.birthday_entry) EditText birthdayEntry;
    @Bind (R.id.demo_gender_spinner) KeyValueSpinner demoGenderSpinner;

    @Bind (R.id.user_interests) FlowLayout userInterestsLayout;

    /**
     * Spinner position of the chosen gender, or -1 while the hint is shown; the hint is position
     * 0, so real choices start at 1.
     */
    int selectedGender = -1;

    /**
     * Built in setupInterests in the order of the demo_interests array; isDemoDataComplete and
     * trackCompleteDemoData read the selection from it.
     */
    InterestItems interests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar();
        setContentView(R.layout.activity_enter_demo_data);
        // Binding follows setContentView and must come before setupInterests and
        // initGenderSpinner, which use the bound views.
        ButterKnife.bind(this);

        setupInterests();
        initGenderSpinner();

        // A tap on the birthday field runs onClick, which opens the date picker.
        birthdayEntry.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // DISPLAY_SHOW_CUSTOM is ORed into the current flags, so the custom view is shown
            // without clearing the flags set just above.
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
            LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent, hence the InflateParams suppression; the layout params
            // are set explicitly below.
            View mCustomView = mInflater.inflate(R.layout.fragment_registration_action_button, null);
            ((TextView)mCustomView.findViewById(R.id.registration_action_text)).setText(getActionBarButtonTextId());
            mCustomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitActionBar();
                }
            });
            // END | CENTER_VERTICAL places the button at the trailing edge of the bar, centred
            // vertically.
            mCustomView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
            actionBar.setCustomView(mCustomView);
        }
    }

    @SuppressLint("InflateParams")
    private void setupInterests() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        List<FlowLayoutItem> flowLayoutItems = new ArrayList<>();

        interests = new InterestItems();
        String[] interestNames = getResources().getStringArray(R.array.demo_interests);
        // One InterestItem per string, each starting unselected.
        for (String interestName : interestNames) {
            interests.add(new InterestItem(interestName));
        }

        // Each view gets a listener bound to its own InterestItem, so the selection is kept in the
        // item list and the view only mirrors it.
        for (InterestItem interestItem : interests) {
            FlowLayoutItem flowLayoutItem = (FlowLayoutItem) layoutInflater.inflate(R.layout.interest_flow_layout_item, null);
            TextView textView = (TextView) flowLayoutItem.findViewById(R.id.query_text);
            textView.setText(interestItem.getInterestName());
            flowLayoutItem.setOnClickListener(new InterestItemViewOnClickListener(interestItem));
            flowLayoutItems.add(flowLayoutItem);
        }

        userInterestsLayout.setChildViews(flowLayoutItems);
    }

    /**
     * A list that can report its selected entries; both queries walk the whole list, so three
     * items with the first and third toggled on give a count of 2.
     */
    static final class InterestItems extends ArrayList<InterestItem> {

        public InterestItems getSelectedInterests() {
            // The returned list holds the same InterestItem objects, not copies, so toggling one
            // later shows in both lists.
            InterestItems interestItems = new InterestItems();
            for (InterestItem item : this) {
                if (item.getIsClicked()) {
                    interestItems.add(item);
                }
            }
            return interestItems;
        }

        public int getNumSelected() {
            int numSelected = 0;
            for (InterestItem item : this) {
                numSelected = item.getIsClicked() ? numSelected + 1 : numSelected;
            }
            return numSelected;
        }
    }

    static final class InterestItem {
        private String interestName;
        private boolean isClicked = false;

        public InterestItem(String interestName) {
            this.interestName = interestName;
        }

        public String getInterestName() {
            return interestName;
        }

        /**
         * Flips the selection and returns the new state: an unselected item returns true on the
         * first call and false on the second.
         */
        public boolean click() {
            isClicked = !isClicked;
            return isClicked;
        }

        public boolean getIsClicked() {
            return isClicked;
        }
    }

    static final class InterestItemViewOnClickListener implements View.OnClickListener {
        private InterestItem interestItem;

        public InterestItemViewOnClickListener(InterestItem interestItem) {
            this.interestItem = interestItem;
        }

        @Override
        public void onClick(View v) {
            // The model toggles first and the styling follows the state it returns, so the view
            // and the item stay in step.
            boolean isClicked = interestItem.click();
            TextView textView = (TextView)v.findViewById(R.id.query_text);
            Context context = v.getContext();
            int darkGrey = ContextCompat.getColor(context, R.color.dark_grey);

            // Selected items show white text on dark grey; unselected ones go back to the grey
            // border drawable with dark grey text.
            if (isClicked) {
                textView.setBackgroundColor(darkGrey);
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.text_box_grey_border));
                textView.setTextColor(darkGrey);
            }
        }
    }


    public void initSpinnerSelectionListener(KeyValueSpinner spinner) {
        // The listener stores only the position, not the key or the label.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the hint item, which means nothing is selected
                selectedGender = position > 0 ? position : -1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * A null or empty map hides the spinner. Otherwise an adapter is built whose first entry is
     * the hint pair, and that entry is selected so the spinner starts on the hint.
     */
    public void setSpinnerItems(KeyValueSpinner keyValueSpinner, HashMap map, String unselectedKey, String unselectedValue) {

        if (map == null || map.size() == 0) {
            keyValueSpinner.setVisibility(View.GONE);

        } else {
            keyValueSpinner.setVisibility(View.VISIBLE);

            //Create a new map that has the unselected hint element first, followed by the given items
            Map<String, String> mapWithDefaultElement = new LinkedHashMap<>();
            // LinkedHashMap keeps insertion order, so the hint stays at position 0; the other
            // items follow the given map's iteration order, which for a HashMap is not the order
            // they were added in.
            mapWithDefaultElement.put(unselectedKey, unselectedValue);
            mapWithDefaultElement.putAll(map);

            KeyValueSpinner.KeyValueAdapter adapter = KeyValueSpinner.KeyValueAdapter.fromMap(this,
                    mapWithDefaultElement, R.layout.ui_spinner_item, R.color.grey);
            adapter.hidePrompt();
            adapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);

            //Let the spinner know that changes has happened
            adapter.notifyDataSetChanged();

            //Set the adapter to keyValueSpinner
            keyValueSpinner.setAdapter(adapter);

            //Now select the appropriate item
            keyValueSpinner.setSelectionByKey(unselectedKey);
            keyValueSpinner.setEnabled(true);
        }
    }

    public void initGenderSpinner() {

        initSpinnerSelectionListener(demoGenderSpinner);

        // Each gender string is both key and label; because this is a HashMap, the on-screen
        // order, and with it the stored position, may differ from the order of the genders array.
        HashMap<String, String> genderDictionary = new HashMap<>();
        String[] genderStrings = getResources().getStringArray(R.array.genders);
        for (String genderString : genderStrings) {
            genderDictionary.put(genderString, genderString);
        }
        // The empty string is the hint's key and the gender label is its text.
        setSpinnerItems(demoGenderSpinner, genderDictionary, "", getString(R.string.gender));
    }



    void showError(@StringRes int errorStringId) {
        Toast.makeText(this, getString(errorStringId), Toast.LENGTH_LONG).show();
    }

    /**
     * Turns a check into 1 or 0 so the four checks can be summed.
     */
    private int toInt(Boolean status) {
        return status ? 1 : 0;
    }

    private void trackMissingField(int fieldNameKey) {
        // The third key names the missing field, such as R.string.k4_missing_birthday, under the
        // fixed registration-flow and demo-error keys.
        int[] keys = new int[]{R.string.k2_registration_flow, R.string.k3_demo_error, fieldNameKey};
        ApiClient.count(this, keys);
    }

    private boolean isDemoDataComplete() {
        boolean result = false;

        //Check if all the data is filled in correctly
        final int hasName = toInt(nameEntry.getText().toString().length() > 0);
        final int hasBirthday = toInt(birthdayEntry.getText().toString().length() > 0);
        final int hasGender = toInt(selectedGender != -1);
        final int hasInterests = toInt(interests.getNumSelected() > 0);
        // Number of filled items, from 0 to 4.
        final int numDemoDataItemsFilled = hasBirthday + hasGender + hasName + hasInterests;

        //If all the data is present then return true
        if (numDemoDataItemsFilled == 4) {
            result = true;
        }
        //Let the user know that we need all the input if atleast 2 of the mandatory fields are missing
         //Else give specific feedback on the missing field
        else if (numDemoDataItemsFilled < 3) {
            // Two or more items are missing; for example, filling only name and birthday gives 2
            // and lands here with the all-fields message.
            int stringResKey = R.string.k4_missing_multiple_fields;
            trackMissingField(stringResKey);

            int msgResKey = R.string.demo_all_fields_required;
            showError(msgResKey);
        }else if (hasBirthday == 0) {
            trackMissingField(R.string.k4_missing_birthday);
            int msgResKey = R.string.demo_bday_required;
            showError(msgResKey);
        } else if (hasName == 0) {
            trackMissingField(R.string.k4_missing_name);
            int msgResKey = R.string.demo_name_required;
            showError(msgResKey);
        } else if (hasInterests == 0) {
            trackMissingField(R.string.k4_missing_interests);
            int msgResKey = R.string.demo_interests_required;
            showError(msgResKey);
        } else if (hasGender == 0) {
            trackMissingField(R.string.k4_missing_gender);
            int msgResKey = R.string.demo_gender_required;
            showError(msgResKey);
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // The activity listens only on the birthday field, so every click here opens a date picker
        // under the tag datePicker, with this activity as its listener.
        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(this);
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }


    @Override
    public void onDateSet(int year, int month, int dayOfMonth) {
        // month goes to Calendar.set unchanged, so it must use Calendar's zero-based months, where
        // 0 is January.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);

        // Uses the device's short date format, so the stored text follows the user's locale
        // settings.
        java.text.DateFormat df = DateFormat.getDateFormat(this);
        String birthday = df.format(calendar.getTime());
        birthdayEntry.setText(birthday);
    }

    public int getActionBarButtonTextId() {
        return R.string.action_finish;
    }


    private void trackCompleteDemoData() {
        String demoDataKey = getString(R.string.k2_demo_data);
        String nameKey = getString(R.string.k3_name);
        String nameValue = nameEntry.getText().toString();
        // Each value is counted separately under the demo-data key with its own field key: name
        // and birthday go as entered text, gender as its spinner position (e.g. 2), and interests
        // only as a count.
        ApiClient.count(this, new String[]{demoDataKey, nameKey, nameValue});

        String birthdayKey = getString(R.string.k3_birthday);
        String birthdayValue = birthdayEntry.getText().toString();
        ApiClient.count(this, new String[]{demoDataKey, birthdayKey, birthdayValue});

        String genderKey = getString(R.string.k3_gender);
        String genderValue = Integer.toString(selectedGender);
        ApiClient.count(this, new String[]{demoDataKey, genderKey, genderValue});

        String interestsKey = getString(R.string.k3_interests);
        String interestsValue = Integer.toString(interests.getNumSelected());
        ApiClient.count(this, new String[]{demoDataKey, interestsKey, interestsValue});
    }

    void submitActionBar() {
        if (isDemoDataComplete()) {
            trackCompleteDemoData();
            // Reached only when isDemoDataComplete passes; the next screen comes from
            // RegistrationHelper and slides in with the left animations.
            startActivity(RegistrationHelper.completeRegistration(this));

            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
        }
    }

    /**
     * Names the registration stage this screen belongs to, PENDING_DEMO_DATA.
     */
    public RegistrationHelper.Status getExpectedRegistrationStatus() {
        return RegistrationHelper.Status.PENDING_DEMO_DATA;
    }
}
