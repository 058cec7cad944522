/*
 * Builds one title-and-text row for a details dialog by inflating a layout into itself and filling
 * both labels from the constructor arguments.
 */
package co.com.nornevan.feature.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import co.com.nornevan.feature.R;

public class MoniDetailsDialogItem extends ConstraintLayout {
    private View divider;

    public MoniDetailsDialogItem(Context context, String title, String subtitle) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.moni_details_dialog_item, this, true);
        }

        TextView txtTitle = this.findViewById(R.id.txtTitle);
        TextView txtText = this.findViewById(R.id.txtText);
        divider = this.findViewById(R.id.divider);
        // The labels are found by their layout ids before they get generated ones, so afterwards a
        // lookup by R.id.txtTitle or R.id.txtText inside this row returns null.
        txtTitle.setId(ViewCompat.generateViewId());
        txtText.setId(ViewCompat.generateViewId());
        txtTitle.setText(title);
        txtText.setText(subtitle);

    }

    public void hideDivider() {
        // INVISIBLE keeps the divider's space in the layout.
        divider.setVisibility(INVISIBLE);
    }
}
