/*
 * Flags for accepted payment methods, filled either from a seven-element Boolean list or field by
 * field, and turned into a two-line localized summary. The first line names EC and credit card
 * acceptance, or cash when neither is set. The second line lists the card brands.
 */
package com.obbeto.tnguide.entities;

import android.content.Context;

import com.obbeto.tnguide.R;

import java.util.ArrayList;
import java.util.List;

public class CredCardInfo {

    public boolean credCard;
    public boolean ecCard;
    public boolean euroCard;
    public boolean visa;
    public boolean amEx;
    public boolean diners;
    public boolean jcb;

    public CredCardInfo() {}

    /**
     * Positions are fixed: 0 credCard, 1 ecCard, 2 euroCard, 3 visa, 4 amEx, 5 diners, 6 jcb; the
     * list needs at least seven entries, and a null element throws when unboxed.
     */
    public CredCardInfo(ArrayList<Boolean> claimedCCs) {
        this.credCard = claimedCCs.get(0);
        this.ecCard = claimedCCs.get(1);
        this.euroCard = claimedCCs.get(2);
        this.visa = claimedCCs.get(3);
        this.amEx = claimedCCs.get(4);
        this.diners = claimedCCs.get(5);
        this.jcb = claimedCCs.get(6);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("CredCardInfo");
        sb.append("{credCard=").append(credCard);
        sb.append(", ecCard=").append(ecCard);
        sb.append(", euroCard=").append(euroCard);
        sb.append(", visa=").append(visa);
        sb.append(", amEx=").append(amEx);
        sb.append(", diners=").append(diners);
        sb.append(", jcb=").append(jcb);
        sb.append('}');

        return sb.toString();
    }

    public String toDisplayString(Context ctx) {

        List<Integer> existingValues = new ArrayList<Integer>();

        // prepare payment methods non redundant checks (either or)
        if (credCard || ecCard) {
            // EC is listed before credit card whatever order the fields have.
            if (ecCard)
                existingValues.add(R.string.LOC_PAYMENT_METHOD_EC);
            if (credCard)
                existingValues.add(R.string.LOC_PAYMENT_METHOD_CC);
        } else
            // if there isn't at least one payment method checked, we'll add cash as payment method
            existingValues.add(R.string.LOC_PAYMENT_METHOD_CASH);

        String result;

        StringBuilder sb = new StringBuilder();
        sb.append(ctx.getString(R.string.LOC_MESSEGUIDE_POI_CREDIT_CARD_DETAILS)).append(": ");

        if (existingValues.isEmpty()) {
            result = null;
        } else {
            boolean firstValue = true;
            for (Integer v : existingValues) {
                if (!firstValue)
                    sb.append(", ");
                sb.append(ctx.getString(v));
                firstValue = false;
            }
            sb.append("\n");

            firstValue = true;
            // euroCard is shown under the brand name MasterCard. If no brand flag is set, the text
            // ends in a bare newline; e.g. credCard, visa and jcb set gives "<label>: <credit card
            // text>\nVisa, JCB".
            if (euroCard) {
                sb.append("MasterCard");
                firstValue = false;
            }
            if (visa) {
                if (!firstValue)
                    sb.append(", ");

                sb.append("Visa");
                firstValue = false;
            }
            if (amEx) {
                if (!firstValue)
                    sb.append(", ");

                sb.append("AMEX");
                firstValue = false;
            }
            if (diners) {
                if (!firstValue)
                    sb.append(", ");

                sb.append("Diners");
                firstValue = false;
            }
            if (jcb) {
                if (!firstValue)
                    sb.append(", ");

                sb.append("JCB");
            }

            result = sb.toString();
        }

        return result;
    }

}
