package co.com.nornevan.feature.ui.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import co.com.nornevan.feature.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implementation of {@link com.google.android.material.textfield.TextInputLayout} with an EditText
 * This class manages the internal validation for the view and personalized styles
 */
public class MoniTextInput extends TextInputLayout {
    /**
     * A maxLength or minLength of 0 turns that check off. Unlike MoniAutocomplete, validation here
     * never shows the error background by itself; only setError with a message does.
     */
    private int maxLength = 0;
    private int minLength = 0;
    private boolean isRequired = false;
    private boolean isCheck = false;
    private TextInputEditText textInputEditText;
    private View.OnFocusChangeListener onFocusChangeListener;

    private TextView errorTextView;
    private TextView helpTextView;
    private Drawable backValid;
    private Drawable backError;
    private Drawable backFocus;
    private Drawable backEnable;
    private Drawable backDisable;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    /**
     * When non-empty, the prefix is kept in the field by the watcher in init and stripped out by
     * toString().
     */
    private String prefix = "";
    /**
     * Holds a single caller watcher, which is called from inside the internal watcher.
     */
    private TextWatcher textChangedListener = null;

    public MoniTextInput(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MoniTextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MoniTextInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void init(Context ctx, AttributeSet attrs, int defStyle) {
        textInputEditText = new TextInputEditText(ctx);

        errorTextView = new TextView(ctx);
        // The space plus INVISIBLE keep the error line's height reserved, so the layout does not
        // shift when a message appears. The help text uses GONE and takes no space until it is
        // set.
        errorTextView.setText(" ");
        errorTextView.setVisibility(View.INVISIBLE);
        errorTextView.setTextColor(ctx.getResources().getColor(R.color.inputError));
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        helpTextView = new TextView(ctx);
        helpTextView.setText(" ");
        helpTextView.setVisibility(View.GONE);
        helpTextView.setTextColor(ctx.getResources().getColor(R.color.helpMoniTextInputColor));
        helpTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

        // Children are stacked as field, then help text, then error text.
        addView(textInputEditText);
        addView(helpTextView);
        addView(errorTextView);

        textInputEditText.setPrivateImeOptions("nm");
        getBackgrounds(ctx);
        if (attrs != null) {
            // Load attributes
            final TypedArray a = ctx.obtainStyledAttributes(
                    attrs, R.styleable.MoniTextInput, defStyle, 0);

            // The text is set before the maxLength filter is installed and before the prefix
            // attribute is read. Attribute text is therefore neither cut to maxLength nor
            // prefixed.
            setText(a.getString(R.styleable.MoniTextInput_text));
            setMaxLength(a.getInt(R.styleable.MoniTextInput_maxLength, 0));
            setMinLength(a.getInt(R.styleable.MoniTextInput_minLength, 0));
            setRequired(a.getBoolean(R.styleable.MoniTextInput_required, false));
            showCheck(a.getBoolean(R.styleable.MoniTextInput_showCheck, false));

            setInputType(a.getInt(R.styleable.MoniTextInput_android_inputType, InputType.TYPE_CLASS_TEXT));
            setImeOption(a.getInt(R.styleable.MoniTextInput_android_imeOptions, EditorInfo.IME_ACTION_DONE));


            if (a.hasValue(R.styleable.MoniTextInput_android_fontFamily)) {
                // A font resource is loaded as such; a system family name (e.g. "sans-serif-medium")
                // has no resource id and is looked up by name.
                int fontId = a.getResourceId(R.styleable.MoniTextInput_android_fontFamily, -1);
                Typeface typeFace = fontId != -1 ? ResourcesCompat.getFont(ctx, fontId) : Typeface.create(a.getString(R.styleable.MoniTextInput_android_fontFamily), Typeface.NORMAL);
                setTypeface(typeFace);
            } else {
                // The default font applies only when the view is inflated with attributes. Views
                // built in code keep the platform typeface.
                Typeface typeFace = ResourcesCompat.getFont(ctx, R.font.circularstd_medium);
                setTypeface(typeFace);
            }

            if (a.hasValue(R.styleable.MoniTextInput_hideLabel) && a.getBoolean(R.styleable.MoniTextInput_hideLabel, false)) {
                hideLabel();
            }

            if (a.hasValue(R.styleable.MoniTextInput_textSize)) {
                // getDimension has already converted the size to pixels, so it is applied as such.
                float textSize = a.getDimension(R.styleable.MoniTextInput_textSize, 10);
                textInputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (a.hasValue(R.styleable.MoniTextInput_paddingLeft)) {
                // The attribute is read as a plain number of dp and converted to pixels. For
                // example, 16 at density 2.0 gives 32 px.
                paddingLeft = a.getInt(R.styleable.MoniTextInput_paddingLeft, 0);
                paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        paddingLeft, ctx.getResources().getDisplayMetrics());
            }

            if (a.hasValue(R.styleable.MoniTextInput_paddingRight)) {
                paddingRight = a.getInt(R.styleable.MoniTextInput_paddingRight, 0);
                paddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        paddingRight, ctx.getResources().getDisplayMetrics());
            }

            if (a.hasValue(R.styleable.MoniTextInput_gravity)) {
                textInputEditText.setGravity(a.getInt(R.styleable.MoniTextInput_gravity, Gravity.NO_GRAVITY));
            }

            // setTextAlignment exists only from API 17 onward.
            if (a.hasValue(R.styleable.MoniTextInput_android_textAlignment) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textInputEditText.setTextAlignment(a.getInt(R.styleable.MoniTextInput_android_textAlignment,  View.TEXT_ALIGNMENT_TEXT_START));
            }

            if (a.hasValue(R.styleable.MoniTextInput_android_textColor)) {
                setTextColor(a.getColor(R.styleable.MoniTextInput_android_textColor,  0));
            }

            if (a.hasValue(R.styleable.MoniTextInput_prefix)) {
                prefix = a.getString(R.styleable.MoniTextInput_prefix);
            }

            // Applied only if at least one side was set, and the top and bottom padding then
            // become 0.
            if (paddingLeft != 0 || paddingRight != 0) {
                textInputEditText.setPadding(paddingLeft, 0, paddingRight, 0);
            }

            if (a.hasValue(R.styleable.MoniTextInput_helpText)) {
                setHelpText(a.getString(R.styleable.MoniTextInput_helpText));
            }
            a.recycle();
        }

        // setInputType always adds the no-suggestions flag, so it is ignored when checking the type
        if ((textInputEditText.getInputType() & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            // Any other flag, such as a capitalisation flag, makes the comparison fail and leaves
            // the toggle off. This runs after the attribute block so that it sees the input type
            // from XML.
            setPasswordVisibilityToggleEnabled(true);
        }

        // Update the background on focus change
        textInputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Unlike MoniAutocomplete, losing focus does not revalidate. The field always
                    // goes back to the enabled background, replacing any valid or error
                    // background.
                    setBack(backFocus);
                } else {
                    setBack(backEnable);
                }
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangedListener != null) {
                    textChangedListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit clears the error message and the right-hand icon, so a message from
                // setError lasts until the next keystroke.
                setError(null);
                if (textChangedListener != null) {
                    textChangedListener.afterTextChanged(s);
                }
                // The check uses contains, not startsWith, so the prefix may sit anywhere. If it
                // is damaged, the whole text is replaced by the bare prefix and the cursor moves
                // to the end. For example, with prefix "$ ", deleting the space leaves "$5" and
                // the field resets to "$ ". The nested setText re-enters this watcher, and the
                // caller's watcher sees both changes; the re-entry stops because the prefix is
                // present again.
                if (!prefix.equals("") && !s.toString().contains(prefix)) {
                    textInputEditText.setText(prefix);
                    Selection.setSelection(textInputEditText.getText(), textInputEditText.getText().length());
                }
            }
        });

        //Check data status
        checkValid();
    }

    public void setHelpText(String helpText) {
        // Blank or whitespace-only text hides the help line.
        if (!isNullOrEmpty(helpText)) {
            helpTextView.setText(helpText);
            helpTextView.setVisibility(View.VISIBLE);
        }else{
            helpTextView.setText(" ");
            helpTextView.setVisibility(View.GONE);
        }
    }

    private boolean isNullOrEmpty(String text){
        if(text == null) return true;
        return text.trim().equals("");
    }

    /**
     * Get the editText associted with the view
     *
     * @return the associated editText
     */
    @Override
    public EditText getEditText(){
        return textInputEditText;
    }

    /**
     * Hide the default label
     */
    public void hideLabel(){
        // Moves the layout's hint into the field as a plain placeholder and sets the layout hint
        // to a single space. It relies on the hint the superclass already read from XML.
        textInputEditText.setHint(getHint());
        setHint(" ");
    }

    /**
     * Set the color of the editText
     */
    public void setTextColor(int color){
        textInputEditText.setTextColor(color);
    }

    /**
     * Sets the label
     *
     * @param label -> label to set
     */
    public void setLabel(String label) {
        setHint(label);
    }

    /**
     * Sets a drawable for background
     *
     * @param background -> drawable to be set for background
     */
    public void setBack(Drawable background) {
        textInputEditText.setBackgroundResource(0);
        textInputEditText.setBackgroundDrawable(background);
    }

    /**
     * Sets a listener to be invoked when an action is performed on the text view.
     *
     * @param listener The chained listener
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        textInputEditText.setOnEditorActionListener(listener);
    }

    /**
     * Sets a TextWatcher to be called when the text changes
     *
     * @param textWatcher -> TextWatcher object to be notified of text changes
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        // Replaces the previous watcher, so only one is kept, unlike MoniAutocomplete where
        // watchers accumulate.
        this.textChangedListener = textWatcher;
    }

    /**
     * Sets a listener to be invoked when the focus of the view changes.
     *
     * @param onFocusChangeListener The chained listener
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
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
        // TextInputLayout's constructor calls setEnabled before init has made the edit text.
        if (textInputEditText == null) return;
        textInputEditText.setEnabled(enabled);
        if (enabled) {
            setBack(backEnable);
        } else {
            setBack(backDisable);
        }
    }

    /**
     * Check the state of the validation to set the background and error messages on the view
     */
    private void checkValid() {
        // setError(null) also removes the right-hand icon. An invalid field therefore ends up with
        // no icon and the enabled background.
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
    public void setValidState() {
        if (isCheck) {
            textInputEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.moni_text_input_ic_done, 0);
        }
        setBack(backValid);
    }

    /**
     * Sets the validation status of the view to error state
     */
    private void checkErrorState() {
        // Invalid input only returns the field to the neutral background. No message or error
        // drawable is set.
        setBack(backEnable);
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
        textInputEditText.setTypeface(tf);
        errorTextView.setTypeface(tf);
    }

    /**
     * Validates the view with all their configurations
     *
     * @return Is valid view
     */
    public boolean isValid() {
        // The required check uses the trimmed text with the prefix stripped, but the length checks
        // count the raw field text with the prefix included. For example, with prefix "$ ", the
        // text "$ 12" counts as length 4 for minLength.
        if (isRequired && toString().equals("")) return false;

        if (minLength > 0 && textInputEditText.getText().toString().length() < minLength) return false;

        if (maxLength > 0 && textInputEditText.getText().toString().length() > maxLength) return false;

        // Matches only a plain email input type plus the no-suggestions flag. Empty text does not
        // match the pattern, so an empty email field fails here even when it is not required.
        if ((textInputEditText.getInputType() & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
            return Patterns.EMAIL_ADDRESS.matcher(toString()).matches();
        }
        return true;
    }

    /**
     * Method to enable the show check on right on the view
     *
     * @param isCheck -> new state of the show check
     */
    public void showCheck(boolean isCheck) {
        this.isCheck = isCheck;
        if (!this.isCheck) {
            textInputEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * set de prefix of  editText
     *
     * @param prefix -> prefix to set
     */
    public void setPrefix(String prefix) {
        // Only stores the prefix; the current text is unchanged. On the next edit, the watcher
        // restores the prefix if it is missing.
        this.prefix = prefix;
    }

    /**
     * Sets the desired text imeOptions
     *
     * @param imeOptions -> Imeoptions
     */
    public void setImeOption(int imeOptions) {
        textInputEditText.setImeOptions(imeOptions);
    }

    /**
     * Sets the desired text input type, always disabling suggestions
     *
     * @param inputType -> inputType
     */
    public void setInputType(int inputType) {
        // The no-suggestions flag is always added, which is why the input type comparisons mask it
        // out.
        textInputEditText.setInputType(inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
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
        if (text != null) {
            // Text is trimmed and the prefix prepended. Once init has finished, a field cleared
            // through null is immediately refilled with the prefix by the watcher.
            String textToSet = text.trim();
            if (prefix != null && !prefix.isEmpty()) {
                textToSet = prefix + textToSet;
            }
            textInputEditText.setText(textToSet);
        } else {
            textInputEditText.setText("");
        }
    }

    /**
     * Sets the max length filter on the view
     * <p>
     * If maxLength is equals to 0, the max length filter is disable
     *
     * @param maxLength -> Max length value
     */
    public void setMaxLength(int maxLength) {
        if (maxLength != 0) {
            // Replaces all existing input filters. A value of 0 leaves the current filters in
            // place and turns off the length check.
            textInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        this.maxLength = maxLength;
    }

    /**
     * Sets the min length validation on the view
     * <p>
     * If minLength is <= 0, the min length validation is disabled
     *
     * @param minLength -> Min length value
     */
    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    /**
     * Sets the error state with an error message on the view
     *
     * @param error -> Error message
     */
    public void setError(String error) {
        if (error != null) {
            errorTextView.setText(error);
            errorTextView.setVisibility(View.VISIBLE);
            setBack(backError);
            if (isCheck) {
                textInputEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.moni_text_input_ic_close, 0);
            }
        } else {
            errorTextView.setText("");
            errorTextView.setVisibility(View.INVISIBLE);
            textInputEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Set the text Size in SP
     *
     * @param size -> float size to be set
     */
    public void setTextSize(float size) {
        // The size is taken as sp, so it scales with the user's font setting.
        textInputEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Returns the current text without the prefix
     *
     * @return view text
     */
    @Override
    public String toString() {
        String newText = textInputEditText.getText().toString();
        // Removes every occurrence of the prefix, not only the leading one, then trims. For
        // example, with prefix "$", "$1$0" becomes "10".
        newText = newText.replace(prefix, "").trim();
        return newText;
    }

    /**
     * Returns the current text as a float number
     *
     * @return float view text
     */
    public float toFloat() {
        try {
            // Parses the text with the prefix stripped, so "$ 12" with prefix "$ " gives 12. Empty
            // or unparseable text gives 0.
            return Float.parseFloat(this.toString());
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
            return Integer.parseInt(this.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isEmpty(){
        // A field holding only the prefix counts as empty.
        return toString().equals("");
    }
}
