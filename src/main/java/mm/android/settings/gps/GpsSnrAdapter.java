package mm.android.settings.gps;

import android.content.Context;
import android.location.GpsSatellite;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimedor.mapamap.R;

import java.util.ArrayList;

import mm.android.utils.Utils;

/**
 * Backs the signal-to-noise grid with one cell per satellite: a bar whose height scales with SNR,
 * and a label showing the PRN. The adapter reads the activity's list by reference, so refilling
 * that list and calling notifyDataSetChanged is all an update needs.
 */
class GpsSnrAdapter extends BaseAdapter {

	private static final String TAG = Utils.getLogTag(GpsSnrAdapter.class);
	private Context context;
	private ArrayList<GpsSatellite> satellites;
	private float MAX_SNR = 60f;
	private float SNR_FACTOR = 1f;
	private float MAX_HEIGHT = 1f;

	public GpsSnrAdapter(Context context, ArrayList<GpsSatellite> satellites) {
		this.context = context;
		this.satellites = satellites;
		MAX_HEIGHT = context.getResources().getDimension(R.dimen.gps_snr_item_height);
		// Pixels per SNR unit: with a 120 px item height, 120 / 60 = 2, so SNR 30 gives a 60 px
		// bar and values above 60 are taller than the item height.
		SNR_FACTOR = MAX_HEIGHT / MAX_SNR;
	}

	@Override
	public int getCount() {
		return satellites != null ? satellites.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item here and id 0 below; the grid works from getCount and getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh view is inflated on every call instead of reusing convertView.
		convertView = inflater.inflate(R.layout.snr_item, parent, false);
		
		// The bar
		TextView bar = (TextView) convertView.findViewById(R.id.bar);
		RelativeLayout.LayoutParams barLayoutParams = (RelativeLayout.LayoutParams) bar.getLayoutParams();
		float snr = satellites.get(position).getSnr();
		barLayoutParams.height = (int) (snr * SNR_FACTOR);
		bar.setLayoutParams(barLayoutParams);
		
		// The horizontal label
		TextView barLabel = (TextView) convertView.findViewById(R.id.bar_label);
		int id = satellites.get(position).getPrn();
		barLabel.setText(String.valueOf(id));
		
		return convertView;
	}

}
