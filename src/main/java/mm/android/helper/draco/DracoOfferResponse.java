/*
 * Holds the result of an offer request: a status code, five strings (serial, product code, last
 * key, license time, order id) and a list of DracoOffer, and carries them across Android parcels.
 * writeToParcel writes the status first, then the strings and the list in a fixed order. The
 * private Parcel constructor reads them back in that same order, so the two must change together.
 * errorMessageId turns the status into a string resource id.
 */
package mm.android.helper.draco;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimedor.mapamap.R;

import java.util.ArrayList;
import java.util.List;

public class DracoOfferResponse extends DracoResponse implements Parcelable {

	/**
	 * Statuses 51 and 52 map to the activation error message.
	 */
	private final static int [] serial_errors = new int[]{51, 52};
	/**
	 * Statuses -1 and 1 map to the generic error message.
	 */
	private final static int [] conn_errors = new int[]{-1, 1};
	
	public final String serial;
	public final String productcode;
	public final String lastkey;
	public final String licensetime;
	public final String orderId; 
	public final List<DracoOffer> offers;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<DracoOfferResponse> CREATOR = new Parcelable.Creator<DracoOfferResponse>() {
		public DracoOfferResponse createFromParcel(Parcel in) {
			return new DracoOfferResponse(in);
		}

		public DracoOfferResponse[] newArray(int size) {
			return new DracoOfferResponse[size];
		}
	};
	
	public DracoOfferResponse(int resStatus, String serial, String productcode, String lastkey, String licensetime, String orderid, List<DracoOffer> offers){
		super(resStatus);
		this.serial = serial;
		this.productcode = productcode;
		this.lastkey = lastkey;
		this.licensetime = licensetime;
		orderId = orderid;
		this.offers = offers;
	}
	
	/**
	 * The serial codes are checked before the connection codes; any other status, e.g. 0 or 51's
	 * neighbour 53, returns 0, which names no resource, so a 0 result means no message was picked.
	 */
	public int errorMessageId(){
		// Pra pegar por status errado
		for (int i : serial_errors) {
			if (i == this.getStatus()){
				return R.string.draco_activation_error;
			}
		}
		for (int i : conn_errors) {
			if (i == this.getStatus()){
				return R.string.draco_generic_error;
			}
		}
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getStatus());
		dest.writeString(serial);
		dest.writeString(productcode);
		dest.writeString(lastkey);
		dest.writeString(licensetime);
		dest.writeString(orderId);
		dest.writeList(offers);
	}
	
	/**
	 * The offers list is created empty before readList fills it, and DracoOffer's class loader is
	 * passed so its items can be rebuilt.
	 */
	private DracoOfferResponse(Parcel in) {
		super(in.readInt());
		serial = in.readString();
		productcode = in.readString();
		lastkey = in.readString();
		licensetime = in.readString();
		orderId = in.readString();
		offers = new ArrayList<DracoOffer>();
		in.readList(offers, DracoOffer.class.getClassLoader());
	}
}
