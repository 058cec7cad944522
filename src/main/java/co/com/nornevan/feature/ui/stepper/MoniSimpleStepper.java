/*
 * Draws a horizontal progress bar split into equal segments, with the first N segments filled in
 * one color. Inflation puts a container into this view, setSteps fills it with one weighted child
 * per step, and setCurrentStep paints or clears each child's background. setLineColor only stores
 * the color, so it has to come before setCurrentStep to affect the painted segments. init applies
 * XML attributes in that same order: steps, color, then current step.
 */
package co.com.nornevan.feature.ui.stepper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import co.com.nornevan.feature.R;

public class MoniSimpleStepper extends LinearLayout {

    /**
     * Segment count from the last setSteps call; setCurrentStep compares against it to decide
     * whether the last filled segment gets a rounded end.
     */
    protected int steps;
    LinearLayout layout;
    protected Context ctx;
    /**
     * Fill and stroke color for filled segments, read only when setCurrentStep builds new
     * drawables, so a later change shows only after the next setCurrentStep.
     */
    protected int lineColor;

    public MoniSimpleStepper(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MoniSimpleStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MoniSimpleStepper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Steps must come first because setCurrentStep works on the children setSteps creates, and
     * color must precede it because drawables copy the color when built. With no attributes
     * nothing is configured, and missing attributes default to 0, leaving an empty bar.
     */
    public void init(final Context context, AttributeSet attrs, int defStyle) {
        this.ctx = context;
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            inflater.inflate(R.layout.moni_simple_stepper, this, true);
        }

        layout = findViewById(R.id.layout);

        // Load attributes
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.MoniSimpleStepper, defStyle, 0);

            setSteps(a.getInt(R.styleable.MoniSimpleStepper_steps, 0));
            setLineColor(a.getColor(R.styleable.MoniSimpleStepper_lineColor, 0));
            setCurrentStep(a.getInt(R.styleable.MoniSimpleStepper_currentStep, 0));
            a.recycle();
        }
    }

    /**
     * Weight 1 per segment, combined with the weight sum set in setSteps, gives each segment
     * 1/steps of the width. Used on its own, it adds a child without updating steps or the weight
     * sum.
     */
    public void addStep() {
        LinearLayout step = new LinearLayout(ctx);
        step.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        layout.addView(step);
    }

    /**
     * Rebuilds the bar from scratch, so any filled segments are lost and setCurrentStep must be
     * called again afterwards.
     */
    public void setSteps(int steps) {
        this.steps = steps;
        layout.removeAllViews();

        for (int j = 0; j < steps; j++) {
            addStep();
        }

        layout.setWeightSum(steps);
    }

    public void setCurrentStep(int step) {

        // A value above the segment count is ignored. Zero or a negative value leaves every segment
        // empty.
        if (step > layout.getChildCount()) {
            return;
        }

        for (int j = 0; j < layout.getChildCount(); j++) {

            View child = layout.getChildAt(j);

            if (child instanceof LinearLayout) {
                // Only the last filled segment gets a rounded right end, unless every step is
                // filled. For example, 2 of 4 rounds index 1, while 4 of 4 rounds none. Segments
                // past the step are cleared, so going back a step empties them again.
                child.setBackground(j < step ? getBackgroundDrawable(j == step - 1 &&
                        (step != getSteps())) : null);
            }
        }
    }

    protected int getSteps() {
        return steps;
    }

    /**
     * A new drawable is built for each segment. The radii array holds x/y pairs for top-left,
     * top-right, bottom-right and bottom-left, so only the right corners get the 90 px radius. The
     * 2 px stroke in the fill color keeps the edge the same color as the fill.
     */
    protected Drawable getBackgroundDrawable(boolean lastElement) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(lineColor);

        if (lastElement) {
            float r = 90f;
            gradientDrawable.setCornerRadii(new float[] { 0, 0, r, r, r, r, 0, 0 });
        } else {
            gradientDrawable.setCornerRadius(0f);
        }

        gradientDrawable.setStroke(2, lineColor);
        return gradientDrawable;

    }

    /**
     * Stores only; no segment is repainted here.
     */
    public void setLineColor(int color) {
        lineColor = color;
    }
}
