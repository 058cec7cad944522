/*
 * Compound view that inflates a label-and-icon layout into itself and, when declared in XML, fills
 * the label from android:text and the icon from android:src. setLabel and setDrawable can be
 * called again later to change either part.
 */
package co.com.nornevan.feature.ui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import co.com.nornevan.feature.R;

public class MoniProfileActivityButton extends ConstraintLayout {

    private TextView label;
    private ImageView imgIcon;

    public MoniProfileActivityButton(Context context) {
        super(context);
        init(context, null);
    }

    public MoniProfileActivityButton(final Context context,
                           final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater service the layout is not inflated and the child view fields stay
        // unset.
        if (inflater == null) {
            return;
        }
        // attachToRoot true makes the layout's views children of this view, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.moni_profile_activity_button, this, true);

        label = findViewById(R.id.label);
        imgIcon = findViewById(R.id.imgIcon);

        // Views made in code pass null attrs and skip attribute reading.
        if (attrs != null) {
            final TypedArray attributes = context
                    .obtainStyledAttributes(attrs, R.styleable.MoniProfileActivityButton);
            setLabel(attributes.getString(R.styleable.MoniProfileActivityButton_android_text));

            // If android:src is absent the drawable is null, which clears the icon but still makes
            // it visible.
            setDrawable(attributes.getDrawable(R.styleable.MoniProfileActivityButton_android_src));
        }
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setDrawable(Drawable drawable) {
        imgIcon.setImageDrawable(drawable);
        // Every call forces the icon visible, whatever drawable is passed.
        imgIcon.setVisibility(VISIBLE);
    }
}
