package co.com.nornevan.feature.ui.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import co.com.nornevan.feature.R;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

/**
 * Implementation of {@link com.google.android.material.textfield.TextInputLayout} with an AutoCompleteTextView
 * This class manages the internal validation for the view and personalized styles
 */
public class MoniAutocomplete extends TextInputLayout {
    /**
     * Validation styling depends on isRequired, isCheck and hasEdited together. An invalid field
     * shows the error background only when showCheck is on and the field has gained focus at least
     * once.
     */
    private boolean isRequired = false;
    private Context ctx;
    private AutoCompleteTextView autoCompleteTextView;
    private AdapterView.OnItemClickListener listener;
    private View.OnFocusChangeListener onFocusChangeListener;

    private Object selectedObject;

    private TextView errorTextView;
    private Drawable backValid;
    private Drawable backError;
    private Drawable backFocus;
    private Drawable backEnable;
    private Drawable backDisable;
    private boolean isCheck = false;
    private boolean hasEdited = false;

    public MoniAutocomplete(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MoniAutocomplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MoniAutocomplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Every constructor comes here after the superclass has read its own attributes. The field is
     * added before the error text so it sits above it, and TextInputLayout takes this EditText
     * child as its input field.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        ctx = context;

        autoCompleteTextView = new AutoCompleteTextView(context);

        errorTextView = new TextView(context);
        errorTextView.setTextColor(ctx.getResources().getColor(R.color.inputError));
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        addView(autoCompleteTextView);
        addView(errorTextView);

        autoCompleteTextView.setPrivateImeOptions("nm");
        // The drawables must be loaded before the attribute block and the first checkValid,
        // because both end in setBack with one of them.
        getBackgrounds(context);
        if (attrs != null) {
            // Load attributes
            final TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.MoniTextInput, defStyle, 0);

            // The text watcher is only registered further down, so text from attributes does not
            // trigger validation here. The checkValid call below covers the initial state.
            setText(a.getString(R.styleable.MoniTextInput_text));
            setRequired(a.getBoolean(R.styleable.MoniTextInput_required, false));
            showCheck(a.getBoolean(R.styleable.MoniTextInput_showCheck, false));

            setInputType(a.getInt(R.styleable.MoniTextInput_android_inputType, InputType.TYPE_CLASS_TEXT));
            setImeOption(a.getInt(R.styleable.MoniTextInput_android_imeOptions, EditorInfo.IME_ACTION_DONE));

            if (a.hasValue(R.styleable.MoniTextInput_android_fontFamily)) {
                // A font resource is loaded as such; a system family name has no resource id and is
                // looked up by name.
                int fontId = a.getResourceId(R.styleable.MoniTextInput_android_fontFamily, -1);
                Typeface typeFace = fontId != -1 ? ResourcesCompat.getFont(context, fontId) : Typeface.create(a.getString(R.styleable.MoniTextInput_android_fontFamily), Typeface.NORMAL);
                setTypeface(typeFace);
            }

            a.recycle();
        }

        // Enable field validation on focus change
        autoCompleteTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Marks the field as visited. Until this happens, checkErrorState keeps the
                    // neutral background, so an empty required field is not flagged when first
                    // shown.
                    hasEdited = true;
                    setBack(backFocus);
                } else {
                    // Typed-in text is validated when the field loses focus, because the watcher
                    // below reacts only to deletions.
                    checkValid();
                }
                // The caller's listener runs after the internal styling, so it sees the background
                // already updated.
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

        //Check data status
        checkValid();
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted, so zero means the change only
                // removed text. For example, deleting one character gives before 1 and count 0.
                // Clearing the field therefore revalidates at once.
                if (count == 0) {
                    checkValid();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Sets a drawable for background
     *
     * @param background -> drawable to be set for background
     */
    public void setBack(Drawable background) {
        // Clears any resource background first. The same drawable instances from getBackgrounds
        // are reused on every call.
        autoCompleteTextView.setBackgroundResource(0);
        autoCompleteTextView.setBackgroundDrawable(background);
    }

    /**
     * Sets a TextWatcher to be called when the text changes
     *
     * @param watcher -> TextWatcher object to be notified of text changes
     */
    public void addTextChangedListener(TextWatcher watcher) {
        // Watchers accumulate: each call adds one more next to the internal validation watcher.
        autoCompleteTextView.addTextChangedListener(watcher);
    }

    /**
     * Sets a listener to be invoked when the focus of the view changes.
     *
     * @param onFocusChangeListener The chained listener
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        // Stored rather than set on the layout, because focus events come from the inner field and
        // its own listener forwards them.
        this.onFocusChangeListener = onFocusChangeListener;
    }

    /**
     * Sets the enable state of the view
     *
     * @param enabled -> the new state of the view
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        autoCompleteTextView.setEnabled(enabled);
        // This replaces whatever validation background was showing. It stays until the next
        // checkValid.
        if (enabled) {
            setBack(backEnable);
        } else {
            setBack(backDisable);
        }
    }

    /**
     * Sets the items data to show on the AutoCompleteTextView drop down
     *
     * @param objects -> list object of the desired data
     */
    public void setItems(List<?> objects) {
        // Each call replaces the previous list with a new adapter, and rows show each item's
        // toString(). selectedObject is not reset here.
        ArrayAdapter<?> adapter = new ArrayAdapter<>(ctx, R.layout.support_simple_spinner_dropdown_item, objects);
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Recorded before the caller's listener runs, so getSelectedItem() inside that
                // callback already returns the clicked item.
                selectedObject = adapter.getItemAtPosition(position);
                // Moves the cursor to the start so that a long item text shows its beginning.
                autoCompleteTextView.setSelection(0);
                if (listener != null) {
                    listener.onItemClick(adapter, view, position, id);
                }
            }
        });
    }

    /**
     * Returns the selected object from the drop down list
     *
     * @return Selected object
     */
    public Object getSelectedItem() {
        return selectedObject;
    }

    /**
     * Check the state of the validation to set the background and error messages on the view
     */
    private void checkValid() {
        // Clears any message from setError first, so a custom error lasts only until the next
        // validation.
        setError(null);
        if (isValid()) {
            setValidState();
        } else {
            checkErrorState();
        }
    }

    /**
     * Sets the validation status of the view to valid state
     */
    private void setValidState() {
        if (isCheck) {
            autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done, 0);
        }
        setBack(backValid);
    }

    /**
     * Sets the validation status of the view to error state
     */
    private void checkErrorState() {
        if (isCheck && hasEdited) {
            setBack(backError);
            // The close icon marks an empty field. Any other text removes the icon.
            if (toString().equals("")) {
                autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.moni_text_input_ic_close, 0);
            } else autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            setBack(backEnable);
        }
    }

    /**
     * Gets the default backgrounds from the resources with the created names
     *
     * @param context Application context
     */
    private void getBackgrounds(Context context) {
        backEnable = context.getResources().getDrawable(R.drawable.enable_background_input_text);
        backDisable = context.getResources().getDrawable(R.drawable.disable_background_input_text);
        backValid = context.getResources().getDrawable(R.drawable.valid_background_input_text);
        backError = context.getResources().getDrawable(R.drawable.error_background_input_text);
        backFocus = context.getResources().getDrawable(R.drawable.focus_background_input_text);
    }

    /**
     * Sets the typeface on the view and its components
     *
     * @param tf Typeface to be set on the view
     */
    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        autoCompleteTextView.setTypeface(tf);
        errorTextView.setTypeface(tf);
    }

    /**
     * Validates the view with all their configurations
     *
     * @return Is valid view
     */
    public boolean isValid() {
        // Only a required, empty field fails, and optional fields are always valid. The text is
        // compared untrimmed.
        return !isRequired || !toString().equals("");
    }

    /**
     * Method to enable the show check on right on the view
     *
     * @param isCheck -> new state of the show check
     */
    public void showCheck(boolean isCheck) {
        this.isCheck = isCheck;
        // Turning the check on draws nothing yet. The icon appears on the next validation.
        if (!this.isCheck) {
            autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Sets the desired text imeOptions
     *
     * @param imeOptions -> Imeoptions
     */
    public void setImeOption(int imeOptions) {
        autoCompleteTextView.setImeOptions(imeOptions);
    }

    /**
     * Sets the desired text input type
     *
     * @param inputType -> inputType
     */
    public void setInputType(int inputType) {
        autoCompleteTextView.setInputType(inputType);
    }

    /**
     * Sets the required state on the view
     *
     * @param isRequired -> new state of the required filter
     */
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    /**
     * Sets the desired text
     *
     * @param text -> Text to be set on the view
     */
    public void setText(String text) {
        // Text is trimmed, and null clears the field. Clearing non-empty text fires the watcher
        // with count 0, so the field is revalidated.
        if (text != null) {
            autoCompleteTextView.setText(text.trim());
        } else {
            autoCompleteTextView.setText("");
        }
    }

    /**
     * Sets the error state with an error message on the view
     *
     * @param error -> Error message
     */
    public void setError(String error) {
        // A message forces the error look even on a field that was never focused. Passing null
        // only hides the message; checkValid sets the background and icon.
        if (error != null) {
            errorTextView.setText(error);
            errorTextView.setVisibility(View.VISIBLE);
            setBack(backError);
            if (isCheck) {
                autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.moni_text_input_ic_close, 0);
            }
        } else {
            errorTextView.setText("");
            errorTextView.setVisibility(View.GONE);

        }
    }

    /**
     * Sets the listener to be called when an item in this AdapterView has been clicked.
     *
     * @param listener The OnItemClickListener that will be called
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the cursor position on the desired index
     *
     * @param index -> position where the cursor should be set
     */
    public void setSelection(int index) {
        autoCompleteTextView.setSelection(index);
    }

    /**
     * Selects the adapter item whose text matches the given text, ignoring case
     *
     * @param text -> text of the item to be selected
     */
    public void setSelection(String text) {
        // Null clears the text but keeps the last selectedObject.
        if (text == null) {
            autoCompleteTextView.setText("");
            return;
        }
        // Requires setItems to have set an adapter first.
        ListAdapter adapter = autoCompleteTextView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The match ignores case, using the default locale. Each match overwrites the previous
            // one, so the last matching item wins, and with no match nothing changes. For example,
            // with items Cali and Lima, the text "cali" selects Cali and shows CALI.
            if (adapter.getItem(i).toString().toLowerCase().equals(text.toLowerCase())) {
                selectedObject = adapter.getItem(i);
                autoCompleteTextView.setText(text.toUpperCase());
            }
        }
    }

    /**
     * Returns the current text
     *
     * @return view text
     */
    @Override
    public String toString() {
        // Returns the raw field text, untrimmed. isValid and checkErrorState compare it with "".
        return autoCompleteTextView.getText().toString();
    }

    /**
     * Returns the current text as a float number
     *
     * @return float view text
     */
    public float toFloat() {
        try {
            // Any text that does not parse, including an empty field, gives 0, the same result as
            // a typed 0.
            return Float.parseFloat(autoCompleteTextView.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the current text as an integer number
     *
     * @return int view text
     */
    public int toInt() {
        try {
            // Same rule as toFloat: empty or non-numeric text gives 0, and so does a decimal such
            // as "1.5".
            return Integer.parseInt(autoCompleteTextView.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
