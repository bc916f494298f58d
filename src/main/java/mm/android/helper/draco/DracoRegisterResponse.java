/*
 * Holds the status, serial and license bytes returned by a registration, and maps the status to a
 * message resource.
 */
package mm.android.helper.draco;

import com.brimedor.mapamap.R;

public class DracoRegisterResponse extends DracoResponse {

	public String serial;
	public byte[] lic;

	public DracoRegisterResponse(int status, String serial, byte [] lic) {
		super(status);
		this.serial = serial;
		this.lic = lic;
	}

	/**
	 * Unlike the purchase unlock mapping, an unlisted status here falls back to the activation
	 * error; only 57, 605, 596 and 597 give the generic error, and 102 gives the activation error
	 * rather than a license-elapsed message.
	 */
	public int errorMessageId() {
		switch (this.getStatus()) {
			case 58:
			case 102:
			case 701:
			case 925: return R.string.draco_activation_error;
			case 600:
			case 601: return R.string.draco_activation_error_600_601;
			case 602: return R.string.draco_activation_error_602;
			case 603:
			case 604: return R.string.draco_activation_error_603_604;
			case 616: return R.string.draco_register_error;
			case 57:
			case 605: return R.string.draco_generic_error;
			case 62: return R.string.draco_incorrect_serial;
			case 59: return R.string.draco_demo_elapsed_error;
			case 596: return R.string.draco_generic_error;
			case 597: return R.string.draco_generic_error;
			default:
				return R.string.draco_activation_error;
		}
	}
}
