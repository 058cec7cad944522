/*
 * Pill-shaped button whose background and text colour follow its enabled state. init reads colours
 * and text size from XML attributes, adds the theme's borderless ripple as foreground on API 23+,
 * removes the press animator on API 21+, then reapplies the enabled state, sets a bold font and a
 * 57 dp height. setEnabled switches between the enabled background (a generated rounded shape, or
 * a subclass drawable from getBackgroundDrawable) and a disabled shape with its own colours.
 * getAnimator clears the text, blocks clicks and returns an animator that narrows the button until
 * it is as wide as it is tall.
 */
package co.com.nornevan.feature.ui.button;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import co.com.nornevan.feature.R;

public class MoniRoundButton extends AppCompatButton {
    /**
     * Protected, so subclasses can use it; init uses it for the foreground and font lookups.
     */
    protected Context ctx;

    /**
     * Enabled fill colour; it stays 0 (transparent) unless the backgroundColor attribute is set in
     * XML.
     */
    private int backgroundColor;
    /**
     * Enabled border colour; it likewise stays 0 unless borderColor is given in XML.
     */
    private int borderColor;
    /**
     * Defaults for the disabled state, which XML attributes can override.
     */
    private int disabledBackgroundColor = Color.parseColor("#ffffff");
    private int disabledBorderColor = Color.parseColor("#e8e6ea");
    private int disabledTextColor = Color.parseColor("#e8e6ea");
    private int textColor;

    public MoniRoundButton(Context context) {
        super(context);
        init(context, null);
    }

    public MoniRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MoniRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        this.ctx = context;
        // Read before any colour change so the XML text colour, or the theme's for a button made in
        // code, becomes the enabled colour.
        textColor = getCurrentTextColor();

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MoniRoundButtonStyle, 0, 0);

            if (a.hasValue(R.styleable.MoniRoundButtonStyle_backgroundColor)) {
                backgroundColor = a.getColor(R.styleable.MoniRoundButtonStyle_backgroundColor, 0);
            }

            if (a.hasValue(R.styleable.MoniRoundButtonStyle_disabledBackgroundColor)) {
                disabledBackgroundColor = a.getColor(R.styleable.MoniRoundButtonStyle_disabledBackgroundColor, disabledBackgroundColor);
            }

            if (a.hasValue(R.styleable.MoniRoundButtonStyle_disabledTextColor)) {
                disabledTextColor = a.getColor(R.styleable.MoniRoundButtonStyle_disabledTextColor, disabledTextColor);
            }

            if (a.hasValue(R.styleable.MoniRoundButtonStyle_borderColor)) {
                borderColor = a.getColor(R.styleable.MoniRoundButtonStyle_borderColor, backgroundColor);
            }

            // Text size is always set in pixels, and 16 sp is the default with or without the
            // attribute; with the system's scaled density at 2.0, 16 sp becomes 32 px.
            if (a.hasValue(R.styleable.MoniRoundButtonStyle_buttonTextSize)) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.MoniRoundButtonStyle_buttonTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, Resources.getSystem().getDisplayMetrics())));
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, Resources.getSystem().getDisplayMetrics()));
            }

            // Colours are applied here, and setEnabled below applies them again for the current
            // state.
            setBackgrounds();
            setTextColor(textColor);

            a.recycle();
        }

        // View.setForeground exists only from API 23, so older devices get no ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final TypedValue value = new TypedValue ();
            ctx.getTheme ().resolveAttribute (android.R.attr.selectableItemBackgroundBorderless, value, true);
            setForeground(ctx.getDrawable(value.resourceId));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Null removes the default press elevation animation of Material buttons.
            setStateListAnimator(null);
        }

        // Reapplying the current state picks the matching background and text colour; for buttons
        // made in code this is the first time a background is set.
        setEnabled(isEnabled());
        setAllCaps(false);
        setTypeface(ResourcesCompat.getFont(ctx, R.font.circularstd_bold));
        // setHeight works in pixels, so 57 dp is converted first.
        setHeight(dp2px(57));
    }

    private int dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 57 dp at density 2.625 is
        // 149.625, plus 0.5 gives 150.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * A subclass whose getBackgroundDrawable returns a drawable gets that drawable in place of the
     * generated shape.
     */
    public void setBackgrounds() {
        if (getBackgroundDrawable() != null) {
            setBackgroundDrawable(getBackgroundDrawable());
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(getBackgroundColor());
            // GradientDrawable limits the radius to half the shorter side, so 90 px gives fully
            // round ends for heights up to 180 px.
            shape.setCornerRadius(90f);
            // The enabled border is 4 px wide and the disabled one 2 px; both are raw pixels, not
            // dp.
            shape.setStroke(4, getBorderColor());

            setBackgroundDrawable(shape);
        }
    }

    /**
     * The disabled shape is always generated, even when a subclass supplies a background drawable.
     */
    public void setDisabledBackgrounds() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getDisabledBackgroundColor());
        shape.setCornerRadius(90f);
        shape.setStroke(2, getDisabledBorderColor());

        setBackgroundDrawable(shape);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setBackgrounds();
            setTextColor(getTextColor());
        } else {
            setDisabledBackgrounds();
            setTextColor(getDisabledTextColor());
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getDisabledBackgroundColor() {
        return disabledBackgroundColor;
    }

    public int getDisabledBorderColor() {
        return disabledBorderColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getDisabledTextColor() {
        return disabledTextColor;
    }

    /**
     * Hook for subclasses; returning null makes setBackgrounds build the rounded shape.
     */
    public Drawable getBackgroundDrawable() {
        return null;
    }

    /**
     * The text is cleared and clicks blocked as soon as this is called, not when the animation
     * starts. Both widths are read now, so it should be called after layout; before layout both
     * are 0.
     */
    public ValueAnimator getAnimator() {
        int initialWidth = getWidth();
        int finalWidth = getHeight();

        setText(null);
        setClickable(false);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialWidth, finalWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                // Each frame writes the new width into the current layout params and sets them
                // again, so the parent lays the button out at that width.
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = value;
                setLayoutParams(layoutParams);
            }
        });

        // 300 ms with ease-in-out; the caller must start the returned animator.
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        return valueAnimator;
    }
}
