/*
 * Shows a confirmation dialog for topping up a phone number with a chosen product, and submits
 * that top-up. Confirming calls submitTopup, which shows the processing state and sends the
 * request. The response and failure handlers then post main-thread tasks that call showSuccess or
 * showDetails. The request id survives recreation through the saved instance state, so every
 * submit from this dialog, including retries, carries the same id.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.topup.RequestTopupRequest;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.helper.AppInfo;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.ralvonix.ewallet.sdk.util.StringHelper;

import java.util.Locale;
import java.util.UUID;

public class TopupConfirmationDialog extends DialogFragment {

    private static final String TAG = TopupConfirmationDialog.class.getSimpleName();

    /**
     * Package-visible so the response and failure handlers can read these as counter keys.
     */
    String phoneNumber;
    TopupProduct product;
    /**
     * Made once by loadArguments unless restored, and sent with every submit.
     */
    private String requestId;


    //
    //
    // Lifecycle
    //
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ewallet_dialog_topup_confirmation, container);

        // Requests no title, which a Window only accepts before its content is set; the view is
        // attached to the dialog after onCreateView returns.
        setupDialog();
        bindViews(root);
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getString("request_id");
        }
        // Must follow the restore, since it makes a new id only while requestId is null, and must
        // precede showDetails, which reads product.
        loadArguments();
        bindClickListeners();
        showDetails();

        // Counts each time the view is created, including recreation after a configuration change.
        DeviceInfoHelper.saveCounterFromResources(getContext(), new int[]{R.string.k_ewallet,
                R.string.k_topup_flow, R.string.k_dialog_show});

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("request_id", requestId);
    }


    /**
     * Hides the title bar and lets both a touch outside and the back key cancel the dialog.
     */
    private void setupDialog() {
        Dialog dialog = getDialog();

        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCanceledOnTouchOutside(true);

        setCancelable(true);
    }



    /**
     * Expects the arguments bundle to be set before showing; a missing product stays null and
     * makes showDetails throw.
     */
    private void loadArguments() {
        Bundle args = getArguments();

        product = args.getParcelable("selected_product");
        phoneNumber = args.getString("phone_number");

        // An id is made only when none was restored, so a recreated dialog keeps its id.
        if (requestId == null) {
            requestId = UUID.randomUUID().toString();
        }
    }


    /**
     * Resets every part's visibility each call, since it is also the fallback after a failed or
     * unsent request.
     */
    final void showDetails() {
        detailsView.setVisibility(View.VISIBLE);
        controlsView.setVisibility(View.VISIBLE);

        successControls.setVisibility(View.GONE);
        processingControls.setVisibility(View.GONE);

        processingView.setVisibility(View.INVISIBLE);
        successView.setVisibility(View.INVISIBLE);

        if (product == null){
            throwNoProduct();
        }
        else {
            // Talktime products show a fixed label in place of a data size.
            if (product.isTalktime()){
                dataSizeText.setText(R.string.talktime_recharge);
            }
            else {

                String bytes = StringHelper.formatBytes(product.getBytes());
                String planString = getString(product.getPlanResource());

                // If formatBytes gave "1 GB" and the plan string were "Daily", this would read "1
                // GB (Daily)".
                dataSizeText.setText(String.format(Locale.ENGLISH, "%s (%s)", bytes, planString));
            }

            // Zero or negative validity means none, so the row is hidden rather than left blank.
            if (product.getValidityMillis() > 0) {
                validityText.setText(product.getValidityString(getContext()));
            }
            else {
                validityText.setVisibility(View.GONE);
            }

            costText.setText(StringHelper.formatCurrency((float) product.getValue(), product.getCurrency()));
        }
    }


    /**
     * Shows processing first; with no context or API client it falls straight back to details,
     * otherwise it records a submit counter and sends.
     */
    final void submitTopup() {
        showProcessing();

        final Context context = getContext();

        // Without a context, go back to the details view.
        if (context == null){
            showDetails();
            return;
        }

        JanaApiClient client = ApiClientProvider.getClient(getContext());

        // If api client is null, fallback to details.
        if (client == null){
            showDetails();
            return;
        }

        String[] keys = {
                context.getString(R.string.k_ewallet),
                context.getString(R.string.k_topup_flow),
                context.getString(R.string.k_submit),
                phoneNumber,
                product.getProductId()
        };
        DeviceInfoHelper.saveCounter(context, keys);

        String userToken = AppInfo.getSessionToken(context);
        String source = AppInfo.getSourceApp(context);

        // Replies, successful or not, reach TopupResponseHandler; TopupFailureHandler's onFailure
        // gets no details, so it shows only a generic error.
        client.sendWithErrorCallback(
                new RequestTopupRequest(userToken, product.getProductId(), phoneNumber, source, requestId),
                new TopupResponseHandler(this, context),
                new TopupFailureHandler(this, context));
    }

    /**
     * Reached only from SuccessRefreshTask; shows the success view and its controls and hides the
     * confirm controls.
     */
    final void showSuccess() {
        detailsView.setVisibility(View.INVISIBLE);
        controlsView.setVisibility(View.GONE);

        processingView.setVisibility(View.INVISIBLE);
        successView.setVisibility(View.VISIBLE);

        successControls.setVisibility(View.VISIBLE);
        processingControls.setVisibility(View.GONE);
    }


    /**
     * Must run after bindViews, which sets these button fields.
     */
    private void bindClickListeners() {
        okButton.setOnClickListener(new ConfirmClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        successOkButton.setOnClickListener(new DismissClickListener(this));
    }

    /**
     * Hides details and controls and shows the processing view and its controls while the request
     * is out.
     */
    private void showProcessing() {
        detailsView.setVisibility(View.INVISIBLE);
        controlsView.setVisibility(View.INVISIBLE);
        successControls.setVisibility(View.INVISIBLE);
        processingControls.setVisibility(View.VISIBLE);

        processingView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.INVISIBLE);
    }

    private void throwNoProduct(){
        throw new RuntimeException("No product!");
    }


    private View detailsView, controlsView, processingView, successView, successControls, processingControls;

    private TextView dataSizeText;
    private TextView validityText;
    private TextView costText;
    private TextView cancelButton;
    private TextView okButton;
    private TextView successOkButton;


    /**
     * Looks up every view field from the inflated root; the show methods and bindClickListeners
     * rely on it running first.
     */
    private void bindViews(View root) {

        detailsView = root.findViewById(R.id.dialog_topup_confirmation_details);
        controlsView = root.findViewById(R.id.dialog_topup_confirmation_controls);
        processingView = root.findViewById(R.id.dialog_topup_confirmation_processing);
        successView = root.findViewById(R.id.dialog_topup_confirmation_success);
        successControls = root.findViewById(R.id.dialog_topup_confirmation_success_controls);
        processingControls = root.findViewById(R.id.dialog_topup_confirmation_processing_controls);

        dataSizeText = (TextView)root.findViewById(R.id.dialog_topup_confirmation_data_size);
        validityText = (TextView)root.findViewById(R.id.dialog_topup_confirmation_validity);
        costText = (TextView)root.findViewById(R.id.dialog_topup_confirmation_cost);
        cancelButton = (TextView)root.findViewById(R.id.dialog_topup_confirmation_cancel);
        okButton = (TextView)root.findViewById(R.id.dialog_topup_confirmation_ok);
        successOkButton = (TextView)root.findViewById(R.id.dialog_topup_confirmation_success_ok);
    }
}
