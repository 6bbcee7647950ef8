/*
 * Reuses operator selection for changing an operator, reporting the EDITING_OPERATOR status and
 * the add-number flow key. When opened from the editing-confirmation step, back shows an exit
 * dialog, and continuing clears the stored operator and circle, restores REGISTERED, and returns
 * to settings.
 */
package co.miravio.activities;

import android.content.Intent;

import co.miravio.R;
import co.miravio.dialogs.DialogManager;
import co.miravio.dialogs.ExitEditOperatorDialog;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.utilities.PreferencesManager;

public class SelectNewOperatorActivity extends SelectOperatorActivity {



    @Override
    public RegistrationHelper.Status getExpectedRegistrationStatus() {
        return RegistrationHelper.Status.EDITING_OPERATOR;
    }

    @Override
    public int getK2ID() {
        return R.string.k2_add_number_flow;
    }

    @Override
    public void onBackPressed() {
        // A missing "previous_activity" extra compares unequal, so plain back handling applies.
        if(!RegistrationHelper.Status.EDITING_CONFIRMATION.toString().equals(getIntent().getStringExtra("previous_activity"))) {
            super.onBackPressed();
        } else {
            DialogManager.showDialog(this, new ExitEditOperatorDialog());
        }
    }

    public void handleDialogContinue() {
        PreferencesManager.setOperatorId(this, null);
        PreferencesManager.setOperatorName(this, null);
        PreferencesManager.setCircleId(this, null);
        PreferencesManager.setCircleName(this, null);
        PreferencesManager.setRegistrationStatus(this, RegistrationHelper.Status.REGISTERED.toString());
        Intent intent = new Intent(SelectNewOperatorActivity.this, SettingsActivity.class);
        // If a settings screen is already in the task, it is reused and the screens above it are
        // closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


}
