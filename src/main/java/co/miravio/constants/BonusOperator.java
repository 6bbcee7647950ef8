/*
 * Links each of three operator ids to a top-up description string resource, and builds the bonus
 * text shown for an operator.
 */
package co.miravio.constants;

import android.content.Context;

import co.miravio.R;

public enum BonusOperator {
    Oi("MB_BR_Oi", R.string.oi_topup_description),
    Claro("MB_BR_Claro", R.string.claro_topup_description),
    Vivo("MB_BR_Vivo", R.string.vivo_topup_description);

    private String operatorId;
    private int descriptionTextId;

    BonusOperator(String operatorId, int descriptionTextId) {
        this.operatorId = operatorId;
        this.descriptionTextId = descriptionTextId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public int getDescriptionTextId() {
        return descriptionTextId;
    }

    /**
     * The id match is exact and case-sensitive. Oi and Vivo fill their string's two format
     * arguments with "30", Claro's string is used as is, and an unknown or null operator gives
     * null.
     */
    public static String getBonusTextByOperator(Context context, String operator) {
        BonusOperator[] bonusOperators = values();

        for (BonusOperator bonusOperator : bonusOperators) {
            if (bonusOperator.getOperatorId().equals(operator)) {
                if (bonusOperator == Oi || bonusOperator == Vivo) {
                    return context.getString(bonusOperator.getDescriptionTextId(), String.valueOf(30), String.valueOf(30));
                } else if (bonusOperator == Claro) {
                    return context.getString(bonusOperator.getDescriptionTextId());
                }
            }
        }

        return null;

    }

}
