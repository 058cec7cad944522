package co.com.nornevan.feature.ui.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds MoniRadioButtonHorizontal rows and keeps exactly one of them checked, like the loan
 * MoniNewRadioGroup does for its buttons.
 */
public class MoniRadioGroupHorizontal extends LinearLayout {

    public MoniRadioGroupHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the checked row, or null when no row is checked.
     */
    public MoniRadioButtonHorizontal getSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MoniRadioButtonHorizontal && ((MoniRadioButtonHorizontal) child).isChecked()) {
                return (MoniRadioButtonHorizontal) child;
            }
        }
        return null;
    }

    /**
     * Checks the given row and unchecks all the others.
     */
    protected void click(MoniRadioButtonHorizontal button) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MoniRadioButtonHorizontal) {
                ((MoniRadioButtonHorizontal) child).setChecked(child == button);
            }
        }
    }

    /**
     * Does nothing when the group has no rows.
     */
    public void setFirstSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MoniRadioButtonHorizontal) {
                click((MoniRadioButtonHorizontal) child);
                return;
            }
        }
    }

    /**
     * Checks the row whose item id equals selectedId; with no such row the selection stays.
     */
    public void setSelected(String selectedId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MoniRadioButtonHorizontal) {
                RadioItem item = ((MoniRadioButtonHorizontal) child).getItem();
                if (item != null && item.getId().equals(selectedId)) {
                    click((MoniRadioButtonHorizontal) child);
                    return;
                }
            }
        }
    }
}
