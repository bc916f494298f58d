/*
 * Extensions on EditText that turn text edits into callbacks: afterTextChanged wraps a TextWatcher
 * around a lambda receiving the new text, and validate uses it to set or clear the field's error.
 */
@file:JvmName("ExtensionsKt")

package mm.android.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.afterTextChanged(afterTextChange: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            afterTextChange(editable.toString())
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
    })
}

fun EditText.validate(validator: (String) -> Boolean, errorMsg: CharSequence) {
    this.afterTextChanged {
        // Runs only after edits, so text already present is not checked.
        this.error = if (validator(it)) null else errorMsg
    }
}
