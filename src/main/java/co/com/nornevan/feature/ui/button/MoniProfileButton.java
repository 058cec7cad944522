/*
 * Row-style compound view with a title, an optional subtitle and a status icon, inflated into this
 * LinearLayout. The convenience constructors call setTitle, setSubtitle, setValidated, showIcon
 * and setOnClickListener in that order, and the order counts: setValidated reads the subtitle text
 * already set, and showIcon(false) then hides the subtitle. A validated row shows a check icon on
 * white; an unvalidated row shows an info icon on light blue with the subtitle hidden.
 */
package co.com.nornevan.feature.ui.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.com.nornevan.feature.R;

public class MoniProfileButton extends LinearLayout {

    private Drawable drawableValidated;
    private Drawable drawableNotValidated;

    private TextView lblTitle;
    private TextView lblSubtitle;
    private ImageView imgIcon;

    private LinearLayout parentLayout;

    public MoniProfileButton(Context context) {
        super(context);
        init(context);
    }

    public MoniProfileButton(Context context, String title, String subtitle, boolean validated, View.OnClickListener listener) {
        super(context);
        init(context);
        setTitle(title);
        setSubtitle(subtitle);
        setValidated (validated);
        setOnClickListener(listener);
    }

    public MoniProfileButton(Context context, String title, String subtitle, boolean validated, boolean showIcon, View.OnClickListener listener) {
        super(context);
        init(context);
        setTitle(title);
        setSubtitle(subtitle);
        setValidated (validated);
        showIcon(showIcon);
        setOnClickListener(listener);
    }

    public MoniProfileButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true puts the layout's views under this view before the findViewById calls
        // below.
        inflater.inflate(R.layout.moni_profile_button, this, true);

        // Both icons are loaded once per instance, so setValidated only swaps between them.
        drawableValidated = getResources().getDrawable(R.drawable.ic_check_circle);
        drawableNotValidated = getResources().getDrawable(R.drawable.ic_info_outline);

        imgIcon = findViewById(R.id.imgIcon);
        lblTitle = findViewById(R.id.lblTitle);
        lblSubtitle = findViewById(R.id.lblSubtitle);
        parentLayout = findViewById(R.id.parentLayout);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The inner parentLayout gets the same listener, so clicks on that child, which becomes
        // clickable, reach it too.
        findViewById(R.id.parentLayout).setOnClickListener(l);
    }

    public void setTitle (String title)
    {
        lblTitle.setText (title);
    }

    public void setSubtitle (String subtitle)
    {
        lblSubtitle.setText (subtitle);

        // Null and empty strings both hide the subtitle, and GONE also frees its space.
        if (subtitle == null || subtitle.isEmpty()) {
            lblSubtitle.setVisibility(GONE);
        } else {
            lblSubtitle.setVisibility(VISIBLE);
        }
    }

    public void setValidated (boolean validated) {
        if (validated) {
            imgIcon.setImageDrawable(drawableValidated);
            parentLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            // The subtitle comes back only if it has text; after setSubtitle("") then
            // setValidated(true) it stays GONE.
            lblSubtitle.setVisibility(lblSubtitle.getText().toString().isEmpty() ? GONE : VISIBLE);
        } else {
            imgIcon.setImageDrawable(drawableNotValidated);
            parentLayout.setBackgroundColor(getResources().getColor(R.color.lightBlue));
            // The subtitle is hidden whatever its text, and a later setValidated(true) brings it
            // back only if it is non-empty.
            lblSubtitle.setVisibility(GONE);
        }
    }

    public void showIcon (boolean show) {
        if (show) {
            imgIcon.setVisibility(VISIBLE);
        } else {
            imgIcon.setVisibility(GONE);
            // Hiding the icon also hides the subtitle, and showIcon(true) does not bring it back;
            // setSubtitle or setValidated(true) is needed for that.
            lblSubtitle.setVisibility(GONE);
        }
    }
}
