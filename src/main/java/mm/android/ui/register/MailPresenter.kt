/*
 * Checks typed email addresses and turns a register click into a consent request that is sent off
 * the main thread, then hands the email back through the view. attachView stores the view and
 * gives it the same email check that gates the register button. onViewClose clears the view, so
 * calls made after that do nothing.
 */
package mm.android.ui.register

import mm.android.data.RegisterRequest
import mm.android.data.RpdoMessage
import mm.android.data.RpdoRule

import org.apache.commons.validator.routines.EmailValidator
import org.jetbrains.anko.doAsync

import timber.log.Timber

class MailPresenter : RegisterContract.MailPresenter {

    private val emailValidator: (String) -> Boolean = {
        this.isEmailValid(it)
    }

    private var mailView: RegisterContract.MailView? = null

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onEmailTextChanged(text: String) {
        mailView?.enableRegistrationButton(isEmailValid(text))
    }

    private fun isEmailValid(email: String): Boolean {
        // Passing false means addresses on local, non-public domains are rejected.
        return EmailValidator.getInstance(false).isValid(email)
    }

    override fun attachView(view: RegisterContract.MailView?) {
        // A null view throws here, before setupEmailFieldValidator is reached.
        mailView = view!!
        view.setupEmailFieldValidator(emailValidator)
    }

    override fun onViewClose() {
        mailView = null
    }

    override fun onRegisterButtonClick(email: String, phone: String, vararg agreements: Boolean) {
        // consent ids are numbered from 25 in agreement order
        val rules: Array<RpdoRule> = agreements.mapIndexed { index, agreed ->
            RpdoRule(index + 25, agreed)
        }.toTypedArray()

        registerToRpdo(email, phone, rules)
    }

    private fun registerToRpdo(email: String, phone: String, rules: Array<RpdoRule>) {

        val request = RpdoMessage(email, phone, rules)

        // The request runs on a background thread and its response is only logged. The email is
        // returned to the view straight away, whatever the outcome.
        doAsync {
            val response = RegisterRequest(request).execute()

            Timber.d("Response: $response")
        }

        mailView?.returnEmailToCallingActivity(email)
    }

    override fun onPrivacyPolicyBtnClick() {
        mailView?.showPrivacyPolicy()
    }

    override fun onAboutStoringUserDataClick() {
        mailView?.showInfoAboutStoringUserData()
    }

}
