/*
 * Shows one payment option, a quota count and an amount, as a card whose look switches between
 * checked, unchecked and disabled. Taps on an enabled card go to the parent MoniNewRadioGroup,
 * which receives this button and decides what to do. setQuotas and setAmount only store values,
 * and displayTextWithAmount writes them to the views. setDisabled also calls displayTextWithAmount
 * and setChecked, so the disabled flag decides which title variant and which colors end up
 * showing.
 */
package co.com.nornevan.loan.configuration.radio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.com.nornevan.feature.ExtKt;
import co.com.nornevan.loan.R;

public class MoniNewRadioButton extends LinearLayout implements View.OnClickListener {
    private TextView txtTitle;
    private TextView txtSubtitle;
    private TextView txtDisabled;
    private ImageView imageChecked;
    private ImageView imageUnchecked;
    private FrameLayout layout;
    private FrameLayout content;
    /**
     * Starts false and is forced back to false whenever the card is disabled.
     */
    private boolean checked = false;
    /**
     * The default of 1 selects the single-quota title until setQuotas changes it.
     */
    private int quotas = 1;
    private float amount = 0;
    private float amountWithDiscount = 0;
    private boolean disabled = false;

    private int colorCheckedTitle;
    private int colorCheckedSubtitle;

    private int colorUncheckedTitle;
    private int colorUncheckedSubtitle;

    private int colorDisabledText;

    private Drawable backgroundSelected;
    private Drawable backgroundNormal;
    private Drawable backgroundDisabled;

    public MoniNewRadioButton(Context context) {
        super(context);
        init(context);
    }

    public MoniNewRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MoniNewRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The whole card is its own click listener, so a tap anywhere on it reaches onClick. Colors
     * and drawables are loaded once here, and every later state change reuses these same
     * instances.
     */
    public void init(final Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        if(inflater != null) {
            inflater.inflate(R.layout.moni_new_radio_button, this, true);
        }

        this.setOnClickListener(this);

        txtTitle = findViewById(R.id.txtTitle);
        txtSubtitle = findViewById(R.id.txtSubtitle);
        txtDisabled = findViewById(R.id.txtDisabled);
        imageChecked = findViewById(R.id.imageChecked);
        imageUnchecked = findViewById(R.id.imageUnchecked);
        layout = findViewById(R.id.layout);
        content = findViewById(R.id.content);

        this.colorCheckedTitle = context.getResources().getColor(R.color.greenReturn);
        this.colorCheckedSubtitle = context.getResources().getColor(R.color
                .darkBlue);

        this.colorUncheckedTitle = context.getResources().getColor(R.color.darkBlue);
        this.colorUncheckedSubtitle = context.getResources().getColor(R.color.darkBlue);

        this.colorDisabledText = context.getResources().getColor(R.color
                .darkGray);

        this.backgroundSelected = context.getResources().getDrawable(R.drawable
                .background_selected_new_radio_button);

        this.backgroundNormal = context.getResources().getDrawable(R.drawable
                .background_normal_new_radio_button);

        this.backgroundDisabled = context.getResources().getDrawable(R.drawable
                .background_disabled_new_radio_button);
    }

    public void setQuotas(int quotas) {
        this.quotas = quotas;
    }

    private void setAmountText(float amount) {
        txtSubtitle.setText(ExtKt.formatMoneyWithComma(amount));
    }

    /**
     * Only stores the value; the subtitle changes on the next displayTextWithAmount.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setTotal(float amount) {
        this.amountWithDiscount = amount;
    }

    public int getQuotas() {
        return this.quotas;
    }

    public float getAmount() {
        return this.amount;
    }

    /**
     * The title is chosen by quota count and then by the disabled flag. Zero quotas uses a fixed
     * string with no disabled variant. One quota uses the singular string or its disabled form.
     * Any other count formats the count into the template, so quotas 3 puts 3 into the text. The
     * subtitle always gets the stored amount, whatever the branch.
     */
    public void displayTextWithAmount() {
        if(this.quotas == 0) {
            txtTitle.setText(this.getContext().getString(R.string.ui_quota_option_amount_0));
        } else if(this.quotas == 1) {
            if(disabled) {
                txtTitle.setText(this.getContext().getString(R.string.ui_quota_option_amount_1_disabled));
            } else {
                txtTitle.setText(this.getContext().getString(R.string.ui_quota_option_amount_1));
            }
        } else {
            if(disabled) {
                txtTitle.setText(String.format(this.getContext().getString(R.string.ui_quota_option_amount_disabled), this.quotas));
            } else {
                txtTitle.setText(String.format(this.getContext().getString(R.string.ui_quota_option_amount), this.quotas));
            }
        }

        setAmountText(this.amount);
        setTotal(this.amountWithDiscount);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * While disabled, the checked state and colors are left untouched and only the title and
     * amount text are refreshed. A disabled card therefore stays unchecked even when the group
     * asks to check it.
     */
    protected void setChecked(boolean checked) {

        if(!disabled) {
            this.checked = checked;

            if (checked) {
                txtTitle.setTextColor(this.colorCheckedTitle);
                txtSubtitle.setTextColor(this.colorCheckedSubtitle);
                txtSubtitle.setVisibility(View.VISIBLE);
                imageChecked.setVisibility(View.VISIBLE);
                imageUnchecked.setVisibility(View.GONE);
                layout.setBackground(backgroundSelected);
            } else {
                txtTitle.setTextColor(this.colorUncheckedTitle);
                txtSubtitle.setTextColor(this.colorUncheckedSubtitle);
                txtSubtitle.setVisibility(View.VISIBLE);
                imageChecked.setVisibility(View.GONE);
                imageUnchecked.setVisibility(View.VISIBLE);
                layout.setBackground(backgroundNormal);
            }
        } else {
            displayTextWithAmount();
        }
    }

    /**
     * Disabling clears checked, drops the title's margin, hides the subtitle and both radio icons,
     * and shows the disabled label. Enabling restores the margin and shows both icons, and the
     * closing setChecked(checked) then hides one of them. For example, re-enabling with checked
     * false leaves only the unchecked icon visible.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;

        if(disabled) {
            this.checked = false;
            txtTitle.setTextColor(this.colorDisabledText);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout
                    .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            txtTitle.setLayoutParams(layoutParams);
            txtSubtitle.setVisibility(View.GONE);
            imageChecked.setVisibility(View.INVISIBLE);
            imageUnchecked.setVisibility(View.INVISIBLE);
            layout.setBackground(backgroundDisabled);
            content.setBackgroundColor(Color.parseColor("#ffffff"));
            txtDisabled.setVisibility(View.VISIBLE);
        } else {
            txtTitle.setTextColor(this.colorUncheckedTitle);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout
                    .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // The 50 dp left margin makes room for the radio icons that are hidden while the card
            // is disabled.
            layoutParams.setMargins(dp2px(50f), 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            txtTitle.setLayoutParams(layoutParams);
            txtSubtitle.setVisibility(View.VISIBLE);
            imageChecked.setVisibility(View.VISIBLE);
            imageUnchecked.setVisibility(View.VISIBLE);
            layout.setBackground(backgroundNormal);
            content.setBackgroundColor(Color.parseColor("#f0f7fa"));
            txtDisabled.setVisibility(View.GONE);
            // The title leaves its disabled variant.
            displayTextWithAmount();
        }

        setChecked(this.checked);
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * getParent is cast without a check, so this card must be a direct child of a
     * MoniNewRadioGroup or a tap throws ClassCastException. Disabled cards ignore taps.
     */
    @Override
    public void onClick(View view) {
        if(!disabled) {
            MoniNewRadioGroup moniNewRadioGroup = (MoniNewRadioGroup) getParent();
            moniNewRadioGroup.click(this);
        }
    }

    /**
     * Converts dp to pixels by multiplying by density; the added 0.5 makes the int cast round to
     * the nearest pixel. For example, 50 dp at density 2.75 gives 137.5 + 0.5, which is 138 px.
     */
    private int dp2px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
