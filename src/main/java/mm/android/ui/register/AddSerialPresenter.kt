/*
 * Validates a license serial for the fragment. On attach, it pre-fills the field with the stored
 * serial and gives the view a validator. After that, each text change is reported as the
 * add-button state. Validation also sets or clears the field error as a side effect, and every
 * view call goes through a nullable reference that onViewClose clears.
 */
package mm.android.ui.register

import android.text.TextUtils
import java.util.regex.Matcher
import java.util.regex.Pattern
import mm.android.MapaMapApp
import mm.android.utils.Utils

class AddSerialPresenter : RegisterContract.SerialPresenter {
    companion object {
        private var LICENSE_LENGTH = 12
        private val serialPattern: Pattern = Pattern.compile("[0-9A-F]*")
    }

    private var serialView: RegisterContract.SerialView? = null

    override fun attachView(view: RegisterContract.SerialView) {
        this.serialView = view
        this.serialView?.run {
            this.setSerial(Utils.getSerial(MapaMapApp.getMapaMapAppContext()))
            this.setupSerialFieldValidator(this@AddSerialPresenter.serialValidator)
        }
    }

    override fun onViewClose() {
        this.serialView = null
    }

    override fun onSerialTextChanged(text: String) {
        this.serialView?.enableAddSerialBtn(isSerialValid(text))
    }

    private val serialValidator: (String) -> Boolean = { isSerialValid(it) }

    private fun isSerialValid(text: String): Boolean {
        var isValidLength = false
        var isValidValue = false

        // Matching runs on the upper-cased text, so lowercase hex passes. Because of the star,
        // find also yields empty matches, which append nothing. Empty input leaves the builder
        // empty and takes the else branch.
        val matcher: Matcher = serialPattern.matcher(text.toUpperCase())
        val stringMatcher = StringBuilder()

        while (matcher.find()) {
            stringMatcher.append(matcher.group(0))
        }

        // Every character of the input must be a hex digit
        if (!TextUtils.isEmpty(stringMatcher.toString())
            && text.length <= stringMatcher.toString().length
        ) {
            // This amounts to an exact length of LICENSE_LENGTH. "00AB12CD34EF" (12 hex
            // characters) passes, while "00ab" matches fully but fails here at length 4.
            if (text.length <= LICENSE_LENGTH && text.length >= LICENSE_LENGTH) {
                isValidLength = true
            } else {
                this.serialView?.showSerialWrongCharError()
            }
        } else {
            this.serialView?.showSerialLengthError()
        }

        if (isValidLength) {
            this.serialView?.hideSerialError()
            isValidValue = true
        }

        return isValidValue
    }


    override fun onResume() {
    }

    override fun onPause() {
    }

}
