/*
 * Hosts the registration flow as a passive view: a presenter created in onCreate is given the
 * serial and action from the launching intent, and it decides what this activity shows. The
 * activity swaps the mail or serial fragment into one container, asks for the phone-state
 * permission, shows prompts and finishes with a result. Both fragments get the same presenter, so
 * all steps share its state. Dialog choices, permission answers and the return from OfferActivity
 * go back to the presenter or end the activity through registrationCompleted. That method sets
 * RESULT_OK or RESULT_CANCELED and adds the EXTRA_SERIAL_ACTIVE flag.
 */
package mm.android.ui.register

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.brimedor.mapamap.R
import mm.android.OfferActivity
import mm.android.utils.CustomToolbarActivity
import mm.android.utils.Utils
import mm.android.views.MapaMapAlertDialog
import org.jetbrains.anko.alert
import android.widget.TextView

class RegisterActivity : CustomToolbarActivity(), RegisterContract.RegisterView {

    companion object {
        const val REQUEST_NUM = 213
        /**
         * Key of the serial string read from the launching intent and handed to the presenter.
         */
        @JvmField
        var EXTRA_SERIAL = "extra_serial"
        /**
         * Key of the action string read from the launching intent; when it is absent the presenter
         * receives null.
         */
        @JvmField
        var EXTRA_ACTION = "extra_action"
        @JvmField
        var REGISTER_SERIAL = "register_serial"
        @JvmField
        var REGISTER_EMAIL = "register_email"
        /**
         * Key of the boolean that registrationCompleted puts into the result intent.
         */
        @JvmField
        var EXTRA_SERIAL_ACTIVE = "extra_serial_active"

        /**
         * Request code used by both permission request paths, so onRequestPermissionsResult can
         * pick out the phone-state answer.
         */
        private var READ_PHONE_REQ = 345
    }

    lateinit var presenter: RegisterContract.RegisterPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen()
        setContentView(R.layout.registration_activity)
        super.onCreate(savedInstanceState)
        initPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewClose()
    }

    private fun initPresenter() {
        presenter = RegisterPresenter()
        // Serial and action are set before attachView, so they are already in place when the
        // presenter first gets this view; missing extras arrive as null.
        if (intent != null) {
            presenter.apply {
                setSerial(intent.getStringExtra(EXTRA_SERIAL))
                setAction(intent.getStringExtra(EXTRA_ACTION))
            }
        }
        presenter.attachView(this)
    }

    override fun showRegisterMailFragment() {
        // Looking the fragment up by tag first keeps a second copy from being added when one is
        // already attached.
        val registerMailFragment = supportFragmentManager.findFragmentByTag(MailFragment.TAG)
        if (registerMailFragment == null) {
            // The fragment gets this activity's presenter before the commit, so its input reaches
            // the same presenter instance as every other step.
            val mailFragment = MailFragment().newInstance()
                .also { it.attachPresenter(presenter) }
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.frameContainer, mailFragment, MailFragment.TAG)
                .commit()
        }
    }

    override fun showAddSerialFragment() {
        val addSerialFragment = supportFragmentManager.findFragmentByTag(AddSerialFragment.TAG)
        if (addSerialFragment == null) {
            val mailFragment = AddSerialFragment().newInstance()
                .also { it.attachPresenter(presenter) }
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.frameContainer, mailFragment, AddSerialFragment.TAG)
                .commit()
        }
    }

    override fun showErrorAndExit(msgId: Int) {
        alert {
            val view = layoutInflater.inflate(R.layout.user_data_dialog, null)
            val message = view.findViewById<TextView>(R.id.message)
            message.text = getText(msgId)
            customView = view
            // Dismissing the dialog ends the activity with RESULT_CANCELED, and isSerialValid is
            // false through the interface default.
            onCancelled {
                registrationCompleted(false)
            }
        }.show()
    }

    override fun registrationCompleted(success: Boolean, isSerialValid: Boolean) {
        val resultCode = if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED
        Intent().apply {
            putExtra(EXTRA_SERIAL_ACTIVE, isSerialValid)
        }.also {
            setResult(resultCode, it)
        }
        finish()
    }

    override fun showOfferActivity() {
        // Request code 102 is the value onActivityResult matches.
        startActivityForResult(
            Intent(this, OfferActivity::class.java),
            102
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any return from OfferActivity counts as success, whatever its result code, and reports
        // isSerialValid as false.
        if (requestCode == 102) {
            registrationCompleted(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return false
    }


    /**
     * The system is asked only when all three conditions hold; in every other case the presenter
     * is told true synchronously, before this method returns.
     */
    override fun requestReadPhoneStatePermission() {
        // From Android 10 on the permission is not requested and counts as granted
        if (!Utils.isSdkGraterOrEqual(Build.VERSION_CODES.Q) &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            // When a rationale is due, the explanation dialog is shown first, and its button
            // issues the actual request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                )
            ) {
                showPermissionPrompt(Manifest.permission.READ_PHONE_STATE)
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_PHONE_STATE),
                    READ_PHONE_REQ
                )
            }
        } else
            presenter.onRequestPermissionResult(true)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (READ_PHONE_REQ == requestCode) {
            // An empty grantResults, as when the request is interrupted, counts as denied.
            presenter.onRequestPermissionResult(
                grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
            )
        }
    }

    private fun showPermissionPrompt(permission: String) {
        // The negative-slot button, labelled yes, makes the request with READ_PHONE_REQ; the
        // positive-slot button, labelled cancel, reports a denial to the presenter.
        MapaMapAlertDialog(
            this,
            R.string.read_phone_state_permission_title,
            R.string.read_phone_state_permission_prompt,
            false
        ).also { dialog ->
            dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getText(R.string.ans_yes).toString()
            ) { _ ->
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(permission),
                    READ_PHONE_REQ
                )
            }
            dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getText(R.string.ans_cancel).toString()
            ) { _ ->
                presenter.onRequestPermissionResult(false)
            }
            dialog.show()
        }
    }

    override fun showOfferPrompt(causeId: Int) {
        // The negative-slot button, labelled with the offer title, hands control to the presenter;
        // the positive-slot cancel button finishes with RESULT_OK but isSerialValid false.
        MapaMapAlertDialog(
            this,
            R.string.app_name,
            causeId,
            false
        ).also { dialog ->
            dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getText(R.string.offer_title).toString()
            ) { _ ->
                presenter.onShowOfferRequested()
            }
            dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getText(R.string.ans_cancel).toString()
            ) { _ ->
                registrationCompleted(true,false)
            }
            dialog.show()
        }
    }

    override fun showRegistrationCancelPrompt() {
        // Only a short message is shown; the activity stays open.
        Toast.makeText(this, R.string.registration_canceled, Toast.LENGTH_SHORT)
            .also { it.show() }
    }
}
