/*
 * Shows the email registration screen as a passive view: each user action goes to a MailPresenter
 * that the fragment creates itself, and the presenter answers through the MailView callbacks
 * below. In onViewCreated the presenter is attached first, and only then are the email field, the
 * register button and two clickable text spans wired, so no listener can fire before the presenter
 * exists. A RegisterPresenter must be supplied through attachPresenter before the register button
 * is pressed, because the entered email is handed on to it. onDestroyView releases the presenter's
 * reference to this view.
 */
package mm.android.ui.register

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.brimedor.mapamap.R

import mm.android.utils.afterTextChanged
import mm.android.utils.validate

import org.jetbrains.anko.support.v4.alert

class MailFragment : androidx.fragment.app.Fragment(), RegisterContract.MailView {

    private lateinit var rootView: View
    private lateinit var mailPresenter: RegisterContract.MailPresenter
    private lateinit var registerPresenter: RegisterContract.RegisterPresenter

    /**
     * Builds a fresh fragment and reads nothing from the instance it is called on.
     */
    fun newInstance(): MailFragment = MailFragment()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mail_registration_activity, container, false)
                .also { rootView = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // attachView calls back into setupEmailFieldValidator, which needs requireView(). That is
        // why this runs here rather than in onCreateView.
        initPresenter()
        setupViews()
    }

    private fun initPresenter() {
        mailPresenter = MailPresenter()
        mailPresenter.attachView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, presenter calls such as the one that follows the register request reach a
        // null view and do nothing.
        mailPresenter.onViewClose()
    }


    private fun setupViews() {
        setPrivacyPolicyLink()
        setMoreInfoLink()
        setupRegisterBtn()
    }

    override fun attachPresenter(registerPresenter: RegisterContract.RegisterPresenter) {
        this.registerPresenter = registerPresenter
    }

    private fun setupRegisterBtn() {
        // Each edit re-checks the address and enables or disables the register button to match.
        requireView().findViewById<EditText>(R.id.emailInput).afterTextChanged {
            this.mailPresenter.onEmailTextChanged(it)
        }

        requireView().findViewById<Button>(R.id.registrationBtn).setOnClickListener {
            // The three checkbox states are passed in order, and the presenter numbers them as
            // consent ids 25, 26 and 27.
            this.mailPresenter.onRegisterButtonClick(
                    requireView().findViewById<EditText>(R.id.emailInput).text.toString(),
                    requireView().findViewById<EditText>(R.id.phoneInput).text.toString(),
                    requireView().findViewById<CheckBox>(R.id.agreement1).isChecked,
                    requireView().findViewById<CheckBox>(R.id.agreement2).isChecked,
                    requireView().findViewById<CheckBox>(R.id.agreement3).isChecked)
        }
    }

    private fun setMoreInfoLink() {
        val text: CharSequence = requireView().findViewById<TextView>(R.id.userDataInfo).text
        val ss = SpannableString(text)

        val clickableSpan = object : CustomClickableTextSpan() {

            override fun onClick(widget: View) {
                mailPresenter.onAboutStoringUserDataClick()
            }
        }

        // The text must contain "(" before ")". The span runs from "(" up to but not including
        // ")", so "See (details)" makes "(details" clickable. If either bracket is missing,
        // indexOf returns -1 and setSpan throws.
        ss.setSpan(clickableSpan, ss.indexOf("("), ss.indexOf(")"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        with(requireView().findViewById<TextView>(R.id.userDataInfo)) {
            // Without LinkMovementMethod the ClickableSpan never receives taps.
            movementMethod = LinkMovementMethod.getInstance()
            setText(ss)
        }
    }


    private fun setPrivacyPolicyLink() {

        // The trailing space keeps the link apart from the message. startIndex points just past
        // it.
        val message: String = getString(R.string.privacy_policy_msg) + " "
        val startIndex: Int = message.length
        val fullText: String = message + getString(R.string.privacy_policy_link)
        val endIndex: Int = fullText.length

        // For example, message "Read " (length 5) plus link "policy" gives "Read policy" (length
        // 11). The span 5..11 then covers only "policy".
        val ss = SpannableString(fullText)

        val clickableSpan = object : CustomClickableTextSpan() {
            override fun onClick(widget: View) {
                mailPresenter.onPrivacyPolicyBtnClick()
            }
        }

        ss.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        with(requireView().findViewById<TextView>(R.id.privacyPolicyLabel)) {
            movementMethod = LinkMovementMethod.getInstance()
            setText(ss)
        }
    }

    override fun returnEmailToCallingActivity(email: String) = registerPresenter.onEmailReceived(email)

    override fun showInfoAboutStoringUserData() {

        alert {
            // The layout is inflated without a parent. If the fragment has no activity, no custom
            // view is set and the alert shows without it.
            activity?.layoutInflater?.inflate(R.layout.user_data_dialog, null)?.apply {
                findViewById<TextView>(R.id.message).apply {
                    text = this@MailFragment.getText(R.string.user_data_storage_info_prompt)
                    // Lets long storage-info text scroll inside the dialog's TextView.
                    movementMethod = ScrollingMovementMethod()
                }
                customView = this
            }
        }.show()
    }

    override fun showPrivacyPolicy() =
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))))

    override fun enableRegistrationButton(enable: Boolean) {
        requireView().findViewById<Button>(R.id.registrationBtn).isEnabled = enable
    }

    /**
     * Passes the presenter's check and the error text to the validate extension on the email
     * field.
     */
    override fun setupEmailFieldValidator(validator: (String) -> Boolean) = requireView().
        findViewById<EditText>(R.id.emailInput).
        validate({ text -> validator(text) }, getText(R.string.draco_register_error))

    /**
     * Declared inner so subclasses can reach mailPresenter from onClick. It turns off the default
     * underline while keeping the other link styling.
     */
    abstract inner class CustomClickableTextSpan : ClickableSpan() {
        override fun updateDrawState(textPaint: TextPaint) {
            super.updateDrawState(textPaint)
            textPaint.isUnderlineText = false
        }
    }

    companion object {
        val TAG: String = "MailFragment"
    }
}
