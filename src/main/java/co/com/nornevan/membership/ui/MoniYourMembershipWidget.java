/*
 * Shows a membership summary card with an amount, a date and a details button. Amounts given as
 * text are parsed from a currency string, and every amount is formatted for the es-AR locale.
 */
package co.com.nornevan.membership.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.com.nornevan.membership.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class MoniYourMembershipWidget extends LinearLayout {

    private TextView txtAmount;
    private TextView txtDate;
    private TextView btnDetails;

    public MoniYourMembershipWidget(Context context) {
        super(context);
        init(context);
    }

    public MoniYourMembershipWidget(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With no inflater the three text views are never looked up.
        if(inflater == null) {
            return;
        }

        inflater.inflate(R.layout.moni_your_membership_widget, this, true);

        txtAmount = findViewById(R.id.txtAmount);
        txtDate = findViewById(R.id.txtDate);
        btnDetails = findViewById(R.id.btnDetails);
    }

    /**
     * A null string is shown as 0, which displays "$0".
     */
    public void setAmount(String amount) {
        if(amount != null) {
            // Every "$" and "." is removed and the decimal "," becomes "." before parsing, so
            // "$1.234,56" becomes 1234.56. Any other leftover character makes parseFloat throw
            // NumberFormatException.
            final float value = Float.parseFloat(amount.replace("$", "").replace(".", "").replace(",", "."));
            setAmount(value);
        } else {
            setAmount(0F);
        }
    }

    /**
     * es-AR uses "." for grouping and "," for decimals, and at most two fraction digits are kept,
     * with no trailing zeros. So 1234.56 shows as "$1.234,56" and 1234.5 as "$1.234,5", which
     * setAmount(String) can parse back.
     */
    public void setAmount(float amount) {
        final NumberFormat formatter = DecimalFormat.getNumberInstance(new Locale("es", "AR"));
        formatter.setMaximumFractionDigits(2);
        final String amountText = ((DecimalFormat) formatter).format(amount);
        txtAmount.setText(String.format("$%s", amountText));
    }

    public void setDate(String date) {
        txtDate.setText(date);
    }

    public void setDetailsListener(View.OnClickListener listener) {
        btnDetails.setOnClickListener(listener);
    }
}
