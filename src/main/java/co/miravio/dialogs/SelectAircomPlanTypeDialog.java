/*
 * Lets the user pick a plan type from those passed in, showing a radio button and a description
 * for each available type and pre-checking the type stored in preferences. newInstance puts the
 * list into the fragment arguments, onCreate reads it back, and onCreateDialog binds the views
 * through ButterKnife and fills them. Save changes reports the checked type to the listener, and
 * Cancel reports onCancel.
 */
package co.miravio.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.constants.Conversions;
import co.miravio.helpers.LocaleHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.StringUtils;

import com.pelsatro.client.constant.AircomPlanTypeEnum;
import com.pelsatro.client.models.PlanType;

import java.util.ArrayList;
import java.util.List;

public class SelectAircomPlanTypeDialog extends DialogFragment {

    public static final String TAG = SelectAircomPlanTypeDialog.class.getSimpleName();

    /**
     * These fields are null until ButterKnife.bind runs in onCreateDialog.
     */
    @Bind(R.id.plan_radio_group)
    RadioGroup radioGroup;

    @Bind(R.id.talktime)
    RadioButton talktime;

    @Bind(R.id.two_g)
    RadioButton twog;

    @Bind(R.id.three_g)
    RadioButton threeg;

    @Bind(R.id.talktime_desc)
    TextView talktimeDesc;

    @Bind(R.id.two_g_desc)
    TextView twogDesc;

    @Bind(R.id.three_g_desc)
    TextView threeDesc;
    /**
     * Optional; both buttons check for null before calling it.
     */
    SelectAircomPlanTypeDialogDismissed listener;

    private List<PlanType> availablePlanTypes;

    /**
     * The list goes into the arguments Bundle, which the framework keeps with the fragment,
     * instead of into a field.
     */
    public static SelectAircomPlanTypeDialog newInstance(ArrayList<PlanType> availablePlanTypes) {
         SelectAircomPlanTypeDialog dialog = new SelectAircomPlanTypeDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("availablePlanTypes", availablePlanTypes);
        dialog.setArguments(args);
        return dialog;
    }

    public SelectAircomPlanTypeDialog() {
        // required empty constructor
    }

    public void setSelectAircomPlanTypeDialogDismissed(SelectAircomPlanTypeDialogDismissed selectAircomPlanTypeDialogDismissed) {
        this.listener = selectAircomPlanTypeDialogDismissed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the list stored by newInstance; the loop in onCreateDialog iterates over it.
        this.availablePlanTypes = getArguments().getParcelableArrayList("availablePlanTypes");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_aicom_plan_type, null);
        // Binding must come before the loop below, which uses every bound field.
        ButterKnife.bind(this, view);

        AircomPlanTypeEnum currentPlanType = PreferencesManager.getPlanType(getActivity());
        // Only the types present in the list are made visible here; the others keep whatever
        // visibility the layout gives them.
        for (PlanType planType : availablePlanTypes) {
            switch (planType.getPlanType()) {
                case TALKTIME:
                    talktime.setVisibility(View.VISIBLE);
                    talktimeDesc.setVisibility(View.VISIBLE);
                    // The minimum top-up is converted from bytes to megabytes before it is
                    // formatted as a data size.
                    double f = Conversions.bytes_to_mb(planType.getMinTopup());
                    String formattedMin = StringUtils.formatDataString(getActivity(), f, false);
                    // The talktime description takes the formatted minimum plus the fixed amount
                    // 10 formatted as currency for the locale.
                    talktimeDesc.setText(getString(R.string.talktime_plan_description, formattedMin, LocaleHelper.formatCurrency(10, getActivity())));
                    if (currentPlanType == AircomPlanTypeEnum.TALKTIME) {
                        talktime.setChecked(true);
                    }
                    // getDescription yields a string resource ID, so setText loads the label from
                    // resources.
                    talktime.setText(planType.getPlanType().getDescription());
                    break;
                case TWO_G:
                    twog.setVisibility(View.VISIBLE);
                    twogDesc.setVisibility(View.VISIBLE);

                    String planTypeString = getString(planType.getPlanType().getDescription());
                    f = Conversions.bytes_to_mb(planType.getMinTopup());
                    formattedMin = StringUtils.formatDataString(getActivity(), f, false);
                    // The same formatted minimum fills two placeholders of the description,
                    // followed by the plan type's name.
                    twogDesc.setText(getString(R.string.data_plan_description, formattedMin, formattedMin, planTypeString));
                    if (currentPlanType == AircomPlanTypeEnum.TWO_G) {
                        twog.setChecked(true);
                    }
                    twog.setText(planType.getPlanType().getDescription());
                    break;
                case THREE_G:
                    threeg.setVisibility(View.VISIBLE);
                    threeDesc.setVisibility(View.VISIBLE);

                    planTypeString = getString(planType.getPlanType().getDescription());
                    f = Conversions.bytes_to_mb(planType.getMinTopup());
                    formattedMin = StringUtils.formatDataString(getActivity(), f, false);
                    threeDesc.setText(getString(R.string.data_plan_description, formattedMin, formattedMin, planTypeString));
                    if (currentPlanType == AircomPlanTypeEnum.THREE_G) {
                        threeg.setChecked(true);
                    }
                    threeg.setText(planType.getPlanType().getDescription());
                    break;
            }
        }

        builder.setView(view)
                .setPositiveButton(R.string.save_changes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            // getCheckedRadioButtonId returns -1 when nothing is checked, which
                            // matches no button, so TALKTIME from the line below is reported; for
                            // example, an empty selection still calls onAircomPlanTypeSelected
                            // with TALKTIME.
                            int id2 = radioGroup.getCheckedRadioButtonId();
                            AircomPlanTypeEnum planType = AircomPlanTypeEnum.TALKTIME;
                            if (id2 == talktime.getId()) {
                                planType = AircomPlanTypeEnum.TALKTIME;
                            } else if (id2 == twog.getId()) {
                                planType = AircomPlanTypeEnum.TWO_G;
                            } else if (id2 == threeg.getId()) {
                                planType = AircomPlanTypeEnum.THREE_G;
                            }
                            listener.onAircomPlanTypeSelected(planType);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Only this button reaches listener.onCancel; closing the dialog with the back
                    // key does not call it.
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });

        final Dialog dialog = builder.create();
        // Touching outside does not close the dialog, so the choice ends through a button or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface SelectAircomPlanTypeDialogDismissed {
        void onCancel();
        void onAircomPlanTypeSelected(AircomPlanTypeEnum aircomPlanTypeEnum);
    }
}
