/*
 * Holds the status, serial and license bytes returned by a purchase unlock, and maps the status to
 * a message resource.
 */
package mm.android.helper.draco;

import com.brimedor.mapamap.R;

public class DracoPurchaseUnlockResponse extends DracoResponse {

	public String serial;
	public byte[] lic;

	public DracoPurchaseUnlockResponse(int status, String serial, byte [] lic) {
		super(status);
		this.serial = serial;
		this.lic = lic;
	}

	/**
	 * Six codes share the activation error; any unlisted status, e.g. 0, falls to the generic
	 * error, so a valid string id is always returned.
	 */
	public int errorMessageId() {
		switch (this.getStatus()) {
			case 54: 
			case 55:
			case 2: 
			case 51: 
			case 701:
			case 58: return R.string.draco_activation_error;
			case 53: return R.string.draco_activation_error_603_604;
			case 62: return R.string.draco_incorrect_serial;
			case 59: return R.string.draco_demo_elapsed_error;
			case 102: return R.string.draco_license_elapsed;
			default:
				return R.string.draco_generic_error;
		}
	}
}
