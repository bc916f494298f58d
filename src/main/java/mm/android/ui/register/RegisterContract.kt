/*
 * Groups the MVP contracts of registration: a RegisterView that the activity implements, a mail
 * view and presenter pair and a serial view and presenter pair for the two input steps, and the
 * RegisterPresenter that drives the flow. Both input views take a RegisterPresenter through
 * attachPresenter, so each step reports to one shared presenter.
 */
package mm.android.ui.register

import mm.android.mvp.Presenter
import mm.android.mvp.ViewModule

class RegisterContract {

    interface RegisterView : ViewModule {
        fun showRegistrationCancelPrompt()
        fun showRegisterMailFragment()
        fun showAddSerialFragment()
        fun requestReadPhoneStatePermission()
        fun showErrorAndExit(msgId: Int)
        fun showOfferPrompt(errorMessageId: Int)
        /**
         * isSerialValid defaults to false, so a call that passes only success reports the serial
         * as not valid.
         */
        fun registrationCompleted(success: Boolean, isSerialValid: Boolean = false)
        fun showOfferActivity()
    }

    interface MailView : ViewModule {
        fun attachPresenter(registerPresenter: RegisterPresenter)
        /**
         * The view receives the validation rule as a function and applies it to the entered text;
         * the serial view works the same way.
         */
        fun setupEmailFieldValidator(validator: (String) -> Boolean)
        fun enableRegistrationButton(enable: Boolean)
        fun returnEmailToCallingActivity(email: String)
        fun showInfoAboutStoringUserData()
        fun showPrivacyPolicy()
    }

    interface MailPresenter : Presenter<MailView> {
        fun onEmailTextChanged(text: String)
        /**
         * phone defaults to the empty string, and any number of agreement flags may be passed,
         * including none.
         */
        fun onRegisterButtonClick(
            email: String,
            phone: String = "",
            vararg agreements: Boolean
        )

        fun onAboutStoringUserDataClick()
        fun onPrivacyPolicyBtnClick()
    }

    interface SerialView : ViewModule {
        fun attachPresenter(registerPresenter: RegisterPresenter)
        fun setupSerialFieldValidator(validator: (String) -> Boolean)
        fun enableAddSerialBtn(enable: Boolean)
        fun showSerialWrongCharError()
        fun showSerialLengthError()
        fun setSerial(serial: String)
        fun hideSerialError()
    }

    interface SerialPresenter : Presenter<SerialView> {
        fun onSerialTextChanged(text: String)
    }

    interface RegisterPresenter : Presenter<RegisterView> {
        fun onSerialSubmitBtnClick(serial: String)
        fun onEmailReceived(email: String)
        fun onRequestPermissionResult(isGranted: Boolean)
        fun onShowOfferRequested()
        /**
         * Both setters accept null, since the activity passes intent extras through unchecked.
         */
        fun setAction(stringExtra: String?)
        fun setSerial(stringExtra: String?)
    }

}
