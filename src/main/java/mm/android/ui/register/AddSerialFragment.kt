/*
 * Runs the serial-entry screen of registration as a passive view. Once the layout exists, it
 * creates its own serial presenter and forwards each text edit to it. The presenter answers by
 * enabling the add button and by setting or clearing the field error. The submit click goes to a
 * separate registration presenter, which must first be handed in through attachPresenter. Every
 * view callback finds its widgets through requireView, so they only work between onViewCreated and
 * onDestroyView.
 */
package mm.android.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.brimedor.mapamap.R
import mm.android.utils.afterTextChanged
import mm.android.utils.validate

class AddSerialFragment : Fragment(), RegisterContract.SerialView {
    companion object {
        val TAG = "AddSerialFragment"
    }

    /**
     * Lateinit and set only by attachPresenter, so a click on the add button before that call
     * throws on first access.
     */
    private lateinit var registerPresenter: RegisterContract.RegisterPresenter
    private lateinit var serialPresenter: RegisterContract.SerialPresenter

    private lateinit var rootView: View

    fun newInstance(): AddSerialFragment {
        return AddSerialFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.add_serial_layout, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is created here rather than earlier because attachView immediately calls
        // setSerial and setupSerialFieldValidator, which need requireView to succeed.
        initPresenter()
        setupViews()
    }

    private fun setupViews() {
        setupSerialInput()
        setupAddSerialBtn()
    }

    private fun setupSerialInput() {
        val editText = requireView().findViewById<EditText>(R.id.serialInput)
        editText.afterTextChanged {
            serialPresenter.onSerialTextChanged(it)
        }
    }

    private fun setupAddSerialBtn() {
        val btn = requireView().findViewById<Button>(R.id.addSerialBtn)
        btn.setOnClickListener {
            // The text is upper-cased before submitting, the same way setSerial upper-cases what
            // it writes into the field.
            registerPresenter.onSerialSubmitBtnClick(
                requireView().findViewById<EditText>(R.id.serialInput).text.toString().toUpperCase()
            )
        }
    }

    private fun initPresenter() {
        serialPresenter = AddSerialPresenter().also {
            it.attachView(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the presenter's view reference, so later validation calls do nothing instead of
        // touching a destroyed view.
        serialPresenter.onViewClose()
    }

    override fun attachPresenter(registerPresenter: RegisterContract.RegisterPresenter) {
        this.registerPresenter = registerPresenter
    }

    override fun setupSerialFieldValidator(validator: (String) -> Boolean) {
        val editText = requireView().findViewById<EditText>(R.id.serialInput)
        editText.validate(validator, "")
    }

    override fun enableAddSerialBtn(enable: Boolean) {
        requireView().findViewById<Button>(R.id.addSerialBtn).isEnabled = enable
    }

    override fun setSerial(serial: String) {
        requireView().findViewById<EditText>(R.id.serialInput).setText(serial.toUpperCase())
    }

    override fun showSerialLengthError() {
        requireView().findViewById<EditText>(R.id.serialInput).error =
            resources.getString(R.string.license_invalid_char_warning)
    }

    override fun showSerialWrongCharError() {
        requireView().findViewById<EditText>(R.id.serialInput).error =
            resources.getString(R.string.license_length_warning)
    }

    override fun hideSerialError() {
        requireView().findViewById<EditText>(R.id.serialInput).error = null
    }
}
