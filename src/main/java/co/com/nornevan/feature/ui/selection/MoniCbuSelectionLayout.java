/*
 * Shows a titled list of bank-account choices as radio rows in a MoniRadioGroupHorizontal. setCbus
 * rebuilds the rows from RadioItems whose payload is a BankAccount. It skips rejected or blocked
 * accounts, wires an optional delete callback to each row's trash button, and then asks the group
 * to select its first row. getRadioItem and setSelected read and change the selection through the
 * group, and the title and subtitle labels are set on their own.
 */
package co.com.nornevan.feature.ui.selection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import co.com.nornevan.feature.R;
import co.com.nornevan.feature.ui.radio.MoniRadioButtonHorizontal;
import co.com.nornevan.feature.ui.radio.MoniRadioGroupHorizontal;
import co.com.nornevan.feature.ui.radio.RadioItem;
import co.com.nornevan.feature.ui.textview.MoniSubtitleTextView;
import co.com.nornevan.feature.ui.textview.MoniTitleTextView;
import co.com.nornevan.model.profile.BankAccount;

import java.util.List;

public class MoniCbuSelectionLayout extends LinearLayout {
    private MoniRadioGroupHorizontal moniRadioGroupCbus;
    private MoniSubtitleTextView lblSubtitle;
    private MoniTitleTextView lblTitle;

    public MoniCbuSelectionLayout(Context context) {
        super(context);
        init(context);
    }

    public MoniCbuSelectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.moni_cbu_selection_layout, this, true);
        }

        moniRadioGroupCbus = this.findViewById(R.id.rgCbu);
        lblSubtitle = this.findViewById(R.id.lblSubtitle);
        lblTitle = this.findViewById(R.id.cbuLayoutTitle);

    }

    /**
     * Each call replaces the earlier rows, since the group is emptied first. Every item's getObj
     * must be a BankAccount, or the cast throws ClassCastException. Example: three accounts where
     * one is blocked produce two rows.
     */
    public void setCbus(List<RadioItem> cbus, DeletionCallback callback){
        moniRadioGroupCbus.removeAllViews();

        for (RadioItem cbu : cbus) {
            BankAccount bankAccount = ((BankAccount) cbu.getObj());

            if(!bankAccount.isRejected() && !bankAccount.isBlocked()){
                MoniRadioButtonHorizontal button = new MoniRadioButtonHorizontal(getContext());
                // Both colors are given before the row can be checked, since setChecked reads
                // them.
                button.setColorChecked(getResources().getColor(R.color.darkSkyBlue));
                button.setColorUnchecked(getResources().getColor(R.color.coolGrey));
                button.setItem(cbu, bankAccount.isPending());

                button.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams
                        .WRAP_CONTENT));

                // With no callback the trash button is hidden, so the rows offer no deletion;
                // otherwise each button reports its own RadioItem.
                if(callback != null) {
                    button.setBtnTrashOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callback.onBtnTrashClick(cbu);
                        }
                    });
                } else {
                    button.hideBtnTrashClick();
                }

                moniRadioGroupCbus.addView(button);
            }
        }

        moniRadioGroupCbus.setFirstSelected();
    }

    public RadioItem getRadioItem(){
        // The result depends on the group's current selection; the selected row hands back the
        // RadioItem it received in setItem.
        return moniRadioGroupCbus.getSelected().getItem();
    }

    public void setDeletionCallback(DeletionCallback callback){

    }

    public void showSubtitle(boolean show){
        lblSubtitle.setVisibility(show?VISIBLE:GONE);
    }

    public void setTitle(String title){
        lblTitle.setText(title);
    }

    public void setSubtitle(String subtitle){
        lblSubtitle.setText(subtitle);
        // A null or empty subtitle hides the label, so "" leaves it GONE while any other text
        // makes it VISIBLE.
        showSubtitle(subtitle != null && !subtitle.isEmpty());
    }

    public void setSelected(String selected) {
        moniRadioGroupCbus.setSelected(selected);
    }
}
