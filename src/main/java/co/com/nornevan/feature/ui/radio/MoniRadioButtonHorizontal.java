/*
 * Draws one selectable row inside a MoniRadioGroupHorizontal, with title, subtitle, an optional
 * pending-state label, checked and unchecked icons and a trash button. A tap on the row is
 * forwarded to the parent group. setChecked, reachable from the same package, swaps the icons and
 * the title color. The RadioItem given to setItem is kept so it can be read back through getItem.
 */
package co.com.nornevan.feature.ui.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.com.nornevan.feature.R;

public class MoniRadioButtonHorizontal extends LinearLayout implements View.OnClickListener {
    private TextView txtTitle;
    private TextView txtSubtitle;
    private TextView txtBankState;
    private ImageView imgLogo;
    private ImageView imageChecked;
    private ImageView imageUnchecked;
    private ImageView btnTrash;

    private int colorChecked;
    private int colorUnchecked;

    private boolean checked = false;
    private RadioItem item;
    private Context ctx;

    public MoniRadioButtonHorizontal(Context context) {
        super(context);
        init(context);
    }

    public MoniRadioButtonHorizontal(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public MoniRadioButtonHorizontal(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null){
            inflater.inflate(R.layout.moni_radio_button_horizontal, this, true);
        }

        // The row is its own click listener, so a tap on it reaches onClick below.
        setOnClickListener(this);

        txtTitle = this.findViewById(R.id.txtTitle);
        txtSubtitle = this.findViewById(R.id.txtSubtitle);
        imgLogo = this.findViewById(R.id.imgLogo);
        imageChecked = this.findViewById(R.id.imageChecked);
        imageUnchecked = this.findViewById(R.id.imageUnchecked);
        btnTrash = this.findViewById(R.id.btnTrash);
        txtBankState = this.findViewById(R.id.txtBankState);

        ctx = context;
    }

    public void setItem(RadioItem radioItem, boolean isPending) {
        item = radioItem;

        txtTitle.setText(radioItem.getTitle());
        txtSubtitle.setText(radioItem.getSubtitle());
        // A pending account shows the confirmation-pending text; otherwise the label is GONE and
        // takes no space.
        if (isPending){
            txtBankState.setText(ctx.getResources().getText(R.string.bank_pending_confirmation));
            txtBankState.setVisibility(VISIBLE);
        }  else txtBankState.setVisibility(GONE);
    }

    public RadioItem getItem(){
        return item;
    }

    public void setColorChecked(int color) {
        this.colorChecked = color;
    }

    public void setColorUnchecked(int color) {
        this.colorUnchecked = color;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The title takes colorChecked or colorUnchecked, so both setters must run first; until then
     * both are 0, a fully transparent color.
     */
    protected void setChecked(boolean checked) {
        this.checked = checked;

        if (checked) {
            txtTitle.setTextColor(colorChecked);
            imageChecked.setVisibility(VISIBLE);
            imageUnchecked.setVisibility(INVISIBLE);
        } else {
            txtTitle.setTextColor(colorUnchecked);
            imageChecked.setVisibility(INVISIBLE);
            imageUnchecked.setVisibility(VISIBLE);
        }
    }

    /**
     * Setting a listener also makes the trash button visible; hideBtnTrashClick hides it again.
     */
    public void setBtnTrashOnClickListener(View.OnClickListener listener){
        btnTrash.setOnClickListener(listener);
        btnTrash.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The cast requires the direct parent to be a MoniRadioGroupHorizontal; in any other
        // parent a click throws ClassCastException.
        MoniRadioGroupHorizontal parent = (MoniRadioGroupHorizontal) getParent();
        parent.click(this);
    }

    public void hideBtnTrashClick(){
        btnTrash.setVisibility(GONE);
    }
}
