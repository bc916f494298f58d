/*
 * Mutable base holder for the numeric status code shared by the Draco response classes.
 */
package mm.android.helper.draco;

public class DracoResponse {
	private int responeStatus = -1;
	
	public int getStatus() {
		return responeStatus;
	}

	public void setStatus(int status) {
		responeStatus = status;
	}
	
	public DracoResponse(int status){
		responeStatus = status;
	}
}
