package co.com.nornevan.feature.ui.edit

import android.text.Editable
import android.text.TextWatcher

/**
 * Runs [action] after each change of the input's text. Like the TextWatcher form, it replaces the
 * input's previous watcher.
 */
fun MoniTextInput.addTextChangedListener(action: () -> Unit) =
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            action()
        }
    })
