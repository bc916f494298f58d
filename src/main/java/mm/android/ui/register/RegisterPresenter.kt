/*
 * Drives the registration screen. Once the view is attached it asks for the read-phone-state
 * permission, and the result, together with the action set earlier, decides whether to unlock a
 * serial, ask for an email or ask for a serial. Unlock and email-registration requests go to
 * DracoHelper on an IO thread, and their responses come back on the main thread to
 * postSerialUnlock or postRegister. Those methods store the serial and licence and finish, open
 * the offer, or show an error and exit. The serialUnlocked flag carries state between the two
 * requests, and the view reference is cleared on close, so view calls go through safe calls.
 */
package mm.android.ui.register

import android.content.Context
import android.os.Handler
import android.os.Message

import com.brimedor.mapamap.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import mm.android.helper.Conf
import mm.android.helper.draco.Draco
import mm.android.helper.draco.DracoHelper
import mm.android.helper.draco.DracoPurchaseUnlockResponse
import mm.android.helper.draco.DracoRegisterResponse
import mm.android.utils.IOUtils
import mm.android.utils.Utils

import timber.log.Timber

class RegisterPresenter : RegisterContract.RegisterPresenter {

    /**
     * Read by unlockSerial, registerEmail and onShowOfferRequested, so setSerial,
     * onSerialSubmitBtnClick or an unlock response must assign it first.
     */
    private lateinit var serial: String
    /**
     * A value matching neither RegisterActivity constant makes a granted permission open the
     * add-serial fragment.
     */
    private var action: String = ""
    /**
     * Set only when an unlock answers 52; postRegister reads it to choose between finishing with a
     * licence and showing the offer.
     */
    private var serialUnlocked: Boolean = false
    private var view: RegisterContract.RegisterView? = null
    private var handler: CustomHandler? = null

    override fun setSerial(serial: String?) {
        if (serial != null)
            this.serial = serial
    }

    override fun setAction(action: String?) {
        if (action != null) {
            this.action = action
        }
    }

    /**
     * Creates a new CustomHandler holding only a weak reference to this presenter, then starts the
     * flow by requesting the permission; onRequestPermissionResult continues it.
     */
    override fun attachView(view: RegisterContract.RegisterView?) {
        this.view = view
        handler = CustomHandler(this)
        view?.requestReadPhoneStatePermission()
    }

    override fun onRequestPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            if (action == RegisterActivity.REGISTER_SERIAL) {
                unlockSerial(serial)
            } else if (action == RegisterActivity.REGISTER_EMAIL) {
                view?.showRegisterMailFragment()
            } else {
                view?.showAddSerialFragment()
            }
        } else {
            // On denial the cancel prompt is shown and the view is told registration ended without
            // success.
            view?.showRegistrationCancelPrompt()
            view?.registrationCompleted(false)
        }
    }

    override fun onPause() {}

    override fun onResume() {}

    /**
     * With the view dropped, responses arriving after close skip their UI calls through the safe
     * calls below.
     */
    override fun onViewClose() {
        view = null
    }

    /**
     * Keeps the typed serial so a later email registration or offer uses the same value.
     */
    override fun onSerialSubmitBtnClick(serial: String) {
        this.serial = serial
        unlockSerial(serial)
    }

    private fun unlockSerial(serial: String) {
        Timber.d("unlockSerial: $serial")
        // The view is cast to Context to read the hardware id, so the attached view must be a
        // Context and still attached when this runs.
        val imeiStr = Utils.getHid(view as Context, true)
        val appProduct = Conf.getAppProduct()
        // On error only a log entry is written and the view is left as it is.
        DracoHelper.unlockSerial(serial, imeiStr, appProduct)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    postSerialUnlock(response)
                }, {
                    Timber.d("Registration serial error")
                })
    }

    private fun postSerialUnlock(response: DracoPurchaseUnlockResponse?) {
        Timber.d("postUnlock")
        // Stays -1 unless a case sets it, so the single check at the end shows the error for
        // unknown statuses and for a null response.
        var errorMessageId = -1

        if (response != null) {
            Timber.d("kodPowrotu: ${response.status} serial ${response.serial}")

            // status codes returned by the Draco service
            when (response.status) {
                0 -> finishRegistration(response.serial, response.lic)

                // The serial is unlocked but an email is still needed; the flag makes the later
                // postRegister finish instead of showing the offer.
                52 -> {
                    serialUnlocked = true
                    getEmail()
                }

                59, 102 -> {
                    // Keeps the serial from the response so onShowOfferRequested stores and offers
                    // that value.
                    serial = response.serial
                    view?.showOfferPrompt(response.errorMessageId())
                }

                else -> {
                    errorMessageId = response.errorMessageId()
                }
            }

        } else {
            errorMessageId = R.string.draco_generic_error
        }

        if (errorMessageId != -1) {
            view?.showErrorAndExit(errorMessageId)
        }
    }

    private fun getEmail() {
        view?.showRegisterMailFragment()
    }

    /**
     * Called from the view after the offer prompt; it stores the current serial and opens the
     * offer activity.
     */
    override fun onShowOfferRequested() {
        showOffer(this.serial)
    }

    private fun showOffer(serial: String?) {
        storeSerial(serial)
        view?.showOfferActivity()
    }

    /**
     * Serial and licence are each skipped when null, then the view is told registration succeeded.
     */
    private fun finishRegistration(serial: String?, lic: ByteArray?) {
        storeSerial(serial)
        storeLicence(lic)
        view?.registrationCompleted(true, true)
    }


    /**
     * For status 0, after an unlock that answered 52 serialUnlocked is true and the response's
     * licence is stored; otherwise the offer opens. Unlike postSerialUnlock, statuses 59 and 102
     * here leave serial unchanged.
     */
    private fun postRegister(response: DracoRegisterResponse?) {
        Timber.d("postRegister")
        var errorMessageId = -1
        if (response != null) {
            Timber.d("kodPowrotu: ${response.status} serial ${response.serial}")
            when (response.status) {
                0 -> {
                    if (serialUnlocked) {
                        finishRegistration(response.serial, response.lic)
                    } else {
                        showOffer(response.serial)
                    }
                }
                59, 102 -> {
                    view?.showOfferPrompt(response.errorMessageId())
                }
                else -> {
                    errorMessageId = response.errorMessageId()
                }
            }
        } else {
            errorMessageId = R.string.draco_generic_error
        }
        if (errorMessageId != -1) {
            view?.showErrorAndExit(errorMessageId)
        }
    }

    override fun onEmailReceived(email: String) {
        // The email is stored locally before it is sent, so it is kept even when the request
        // fails.
        saveEmail(email)
        registerEmail(email)
    }

    private fun saveEmail(email: String) {
        Utils.storeEmail(email)
    }

    private fun storeSerial(serial: String?) {
        if (serial != null) {
            Utils.storeSerial(serial)
        }
    }

    private fun storeLicence(lic: ByteArray?) {
        if (lic != null) {
            IOUtils.storeLic(lic)
        }
    }

    private fun registerEmail(email: String) {
        Timber.d("register email: $email serial $serial")
        val imeiStr = Utils.getHid(view as Context, true)
        val appProduct = Conf.getAppProduct()
        // The response goes to postRegister on the main thread; a failure is only logged.
        DracoHelper.registerUser(email, serial, imeiStr, appProduct, "").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    postRegister(response)
                }, {
                    Timber.d("Registration error")
                })
    }

    /**
     * Routes Message results to the post methods; the weak reference lets the presenter be
     * collected while messages wait, and handleMessage returns early once it has been.
     */
    private class CustomHandler internal constructor(context: RegisterPresenter) : Handler() {
        private val presenter: WeakReference<RegisterPresenter> = WeakReference(context)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            val weakReference = presenter.get() ?: return
            // message codes with the 0x1000 bit set carry the web service type as an offset
            if (msg.what and 0x1000 != 0 && Draco.DracoWsType.values().size > msg.what - 0x1000) {
                val type = Draco.DracoWsType.values()[msg.what - 0x1000]
                when (type) {
                    Draco.DracoWsType.DracoWsRegister -> weakReference.postRegister(msg.obj as DracoRegisterResponse)
                    Draco.DracoWsType.DracoWsUnlock -> weakReference.postSerialUnlock(msg.obj as DracoPurchaseUnlockResponse)
                    else -> {
                    }
                }
            }
        }
    }

}
