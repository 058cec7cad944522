/*
 * Wraps an AppCompatSpinner with a label, a status icon and a background that switches between an
 * empty look and a valid look. init inflates the layout, loads both backgrounds, reads the label,
 * font and entries from XML attributes, and hides the keyboard whenever the spinner is touched.
 * The view listens to its own spinner: a selection with a non-negative position switches to the
 * valid background and shows the icon, and no selection restores the empty look. Items go through
 * an adapter that reports one item fewer than it holds.
 */
package co.com.nornevan.feature.ui.spinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import co.com.nornevan.feature.R;

import java.util.Arrays;
import java.util.List;

public class MoniSpinner extends LinearLayout implements
        android.widget.AdapterView.OnItemSelectedListener {

    private LinearLayout relativeLayout;
    private TextView textView;
    private ImageView imageView;
    private AppCompatSpinner spinner;
    private FrameLayout frame;

    private Drawable backEmpty;
    private Drawable backValid;
    private Context ctx;

    public MoniSpinner(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MoniSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MoniSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr){
        ctx = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null){
            inflater.inflate(R.layout.moni_spinner, this, true);
        }

        relativeLayout = this.findViewById(R.id.relativeLayout);
        textView = this.findViewById(R.id.textView);
        imageView = this.findViewById(R.id.imageView);
        spinner = this.findViewById(R.id.spinner_spiner);
        spinner.setOnItemSelectedListener(this);
        frame = this.findViewById(R.id.frame);

        // The backgrounds must be loaded before setBack, or the starting background would be null;
        // the view starts with the icon hidden and the empty look.
        setImageVisible(false);
        getBackgrounds(context);
        setBack(backEmpty);

        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MoniSpinner, defStyleAttr, 0);
            setLabel(typedArray.getString(R.styleable.MoniSpinner_label));

            if (typedArray.hasValue(R.styleable.MoniSpinner_android_fontFamily)){
                // A font resource is loaded as such; a system family name has no resource id and is
                // looked up by name.
                int fontId = typedArray.getResourceId(R.styleable.MoniSpinner_android_fontFamily, -1);
                Typeface typeface = fontId != -1 ? ResourcesCompat.getFont(context, fontId)
                        : Typeface.create(typedArray.getString(R.styleable.MoniSpinner_android_fontFamily), Typeface.NORMAL);
                setTypeface(typeface);
            }

            if (typedArray.hasValue(R.styleable.MoniSpinner_android_entries)){
                // android:entries yields a CharSequence array, which becomes the item list; with
                // the adapter below, four entries give three choices.
                setItems(Arrays.asList(typedArray.getTextArray(R.styleable.MoniSpinner_android_entries)));
            }

            // The TypedArray must be recycled once all attributes are read, and it must not be
            // read afterwards.
            typedArray.recycle();
        }

        // Cerrando teclado
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(MoniSpinner.this.getWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown after the keyboard is hidden.
                return false;

            }
        });
    }

    public void setLabel(String label){
        textView.setText(label);
    }

    public void setItems(List<?> items){
        // Each call builds a new adapter that replaces the old list; the same item layout serves
        // both the closed spinner and its dropdown.
        CustomAdapter adapter = new CustomAdapter<>(ctx, R.layout.moni_spinner_item,
                items);
        adapter.setDropDownViewResource(R.layout.moni_spinner_item);
        spinner.setAdapter(adapter);
    }

    public void setSelection(int selected) {
        spinner.setSelection(selected);
    }

    private void getBackgrounds(Context context){
        backEmpty = ContextCompat.getDrawable(context,R.drawable.enable_background_input_text);
        backValid = ContextCompat.getDrawable(context,R.drawable.valid_background_input_text);
    }

    public void setTypeface(Typeface typeface){
        textView.setTypeface(typeface);
    }

    private void setImageVisible(boolean visible){
        LinearLayout.LayoutParams frameParams;

        // The frame has width 0, so its width comes from its weight: 0.9 while the icon shows and
        // 1 when the icon is GONE.
        if(visible) {
            imageView.setVisibility(VISIBLE);
            frameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.9f);
        } else {
            imageView.setVisibility(GONE);
            frameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        }

        frame.setLayoutParams(frameParams);
    }

    public Object getSelectedItem() {
        return spinner.getSelectedItem();
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public boolean isValid() {
        // Spinner reports -1 (INVALID_POSITION) when nothing is selected, so any real position,
        // including 0, counts as valid.
        return spinner.getSelectedItemPosition() >= 0;
    }

    public void setBack(Drawable back) {
        relativeLayout.setBackgroundResource(0);
        relativeLayout.setBackgroundDrawable(back);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling shows the icon and disabling hides it. Both reset the background to the empty
        // look, whatever the current selection.
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
        setImageVisible(enabled);
        setBack(backEmpty);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // The spinner holds a single listener, so this replaces the view itself; onItemSelected
        // below then no longer updates the background and icon.
        spinner.setOnItemSelectedListener(listener);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // isValid rereads the spinner's position instead of using the position argument.
        if (isValid()) {
            setBack(backValid);
            setImageVisible(true);
        } else {
            setBack(backEmpty);
            setImageVisible(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        setBack(backEmpty);
        setImageVisible(false);
    }

    private class CustomAdapter<T> extends ArrayAdapter<T> {

        CustomAdapter(Context context, int textViewResourceId, List<T> items) {
            super(context, textViewResourceId, items);
        }

        // The last entry is not offered in the list
        @Override
        public int getCount() {
            // Example: a list of 5 items reports 4, so positions 0 to 3 are shown and the item at
            // index 4 is never offered.
            return super.getCount() - 1;
        }
    }
}
