/*
 * Builds in code a row with a title and a read button, and attaches the given listener to the
 * button only, not to the row.
 */
package co.com.nornevan.membership.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.com.nornevan.membership.R;

public class MoniSignatureItem extends FrameLayout {
    public MoniSignatureItem(Context context, String title, OnClickListener listener) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With no inflater the item stays empty, with no title and no listener.
        if(inflater == null) {
            return;
        }

        final View view = inflater.inflate(R.layout.moni_signature_item, this, true);

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        TextView btnRead = view.findViewById(R.id.btnRead);

        btnRead.setOnClickListener(listener);
    }
}
