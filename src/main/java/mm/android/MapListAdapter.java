/*
 * Feeds an expandable list with map sets as groups and each set's filtered map areas as children.
 * Each row is built from one of two layouts, chosen by whether the item's work state is anything
 * other than None. Idle rows show a state icon and an optional hint text. Working rows show cancel
 * and pause buttons whose clicks go to the listener given at construction. Both kinds hand a
 * progress bar (or null) and a text view to the item's UI helper to fill in.
 */
package mm.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimedor.mapamap.R;

import java.util.ArrayList;

import mm.android.helper.MapActionItem;
import mm.android.logic.MapAreaInfo;
import mm.android.logic.MapStatusEnum;
import mm.android.logic.MapsetInfo;

import timber.log.Timber;

/**
 * Keeps the caller's list reference, so group and child positions index straight into that list.
 */
class MapListAdapter extends BaseExpandableListAdapter {

	private Context ctx;
	private ArrayList<MapsetInfo> data;

	private int app_fmt;
	
	/**
	 * Receives the cancel, pause and resume requests made by buttons in working rows.
	 */
	private final MapActionMenu.Listener listener;
	
	public MapListAdapter(Context context, ArrayList<MapsetInfo> data, int app_fmt, MapActionMenu.Listener listener) {
		
		this.ctx = context; 
		this.data = data;
		this.app_fmt = app_fmt;
		this.listener = listener;
	}
	 
	/**
	 * Children come from the filtered list, so child positions count only filtered areas, matching
	 * getChildrenCount.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getFilteredList().get(childPosition);
	}

	/**
	 * Every child reports id 0; hasStableIds returns false, so these ids are not treated as
	 * stable.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		 final MapAreaInfo ai = (MapAreaInfo) this.getChild(groupPosition, childPosition);
		 final MapsetInfo mi = (MapsetInfo) this.getGroup(groupPosition);
		 		 
		 MapStatusEnum.WorkState workState = ai.getWorkState();		 
		 // Any state other than None, such as Queued or Paused, counts as working and selects the
		 // working layout.
		 boolean working = workState != MapStatusEnum.WorkState.None;
		 
		 int LayoutId = working ? R.layout.maparea_list_item_wrk
				 				: R.layout.maparea_list_item;

		 // the tag holds the layout id the recycled view was inflated from
		 convertView = (convertView == null) || 
	 	 				((Integer)convertView.getTag() != LayoutId)
					 ? null
			         : convertView;
		 
		 // Inflates when no view is offered or the offered one came from the other layout, because
		 // the two layouts hold different child views. The tag is then set so the next recycling
		 // check can compare it.
		 if (convertView == null) 
		 {
			 // Inflate from a predefined XML layout
			 LayoutInflater inflater = (LayoutInflater) ctx.getSystemService
					 				(Context.LAYOUT_INFLATER_SERVICE);
			 convertView = inflater.inflate(LayoutId, null);
			 convertView.setTag(LayoutId);
		 }

		 TextView txtview = null;
		 txtview = (TextView) convertView.findViewById(R.id.maparea_desc_name);
		 txtview.setText(ai.getDescName());
		 
		 if (!working)
		 {
			 txtview = (TextView) convertView.findViewById(R.id.maparea_ico_desc);
			 MapStatusEnum.MapState mapstate = ai.getMapState();
			 
			 // Defaults apply to any map state other than the two cases below: the bad-state icon
			 // with the hint hidden.
			 int mapIcon = R.drawable.map_state_bad;			 
			 int ico_desc_visibility = View.GONE;
			 
			 switch(mapstate)
			 {
			 case Installed:
				 mapIcon = R.drawable.map_on_card;
				 break;

			 case NotInstalled:
				 mi.canInstall();
				 mapIcon = R.drawable.ready_to_load;
				 ico_desc_visibility = View.VISIBLE;
				 txtview.setText(R.string.map_ico_download_desc);
			 }

			 txtview.setVisibility(ico_desc_visibility);
			 
			 Drawable icon = ctx.getResources().getDrawable(mapIcon);
			 View iconview = convertView.findViewById(R.id.maparea_ico);
			 iconview.setBackgroundDrawable(icon);
		 }
		 else
		 {
			 View v = convertView.findViewById(R.id.maparea_cancel_btn);
			 // Listeners are replaced on every bind and capture this binding's mi and ai, so a
			 // recycled view always acts on the item it currently shows.
			 v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCancel(new MapActionItem(mi, ai));
					
				} 
			 });
			 
			 v = convertView.findViewById(R.id.maparea_pause_btn);
			 v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The work state is read again at click time rather than taken from bind time.
					// A Paused item is resumed; any other state is paused.
					MapActionItem mai = new MapActionItem(mi, ai);
					final MapStatusEnum.WorkState state = mai.getWorkState();
					if (state == MapStatusEnum.WorkState.Paused){
						listener.onResume(mai);
					} else {
						listener.onPause(mai);
					}
				}
			 });
			 // A paused item shows the play image; any other working state shows the pause image.
			 v.setBackgroundResource(workState == MapStatusEnum.WorkState.Paused ? R.drawable.dl_play : R.drawable.dl_pauza);
		 }

		 // The bar stays null for idle rows, so the UI helper gets null together with the value
		 // text view looked up in whichever layout is in use.
		 ProgressBar bar = null;
		 if (working)
		 {
			 bar = (ProgressBar)convertView.findViewById(R.id.maparea_progressbar);
			 // Paused and Queued get an indeterminate bar; other working states get a determinate
			 // one.
			 bar.setIndeterminate(workState == MapStatusEnum.WorkState.Paused ||
			 					  workState == MapStatusEnum.WorkState.Queued );
		 }
		 
		 txtview = (TextView)convertView.findViewById(R.id.maparea_progressbar_value);
		 
		 ai.getUIHelper().setUI(bar, txtview);
			 
		 return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).getFilteredList().size();
	}

	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	public int getGroupCount() {
		return data.size();
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}
	
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		final MapsetInfo mi = (MapsetInfo) this.getGroup(groupPosition);
		Timber.d("getgroup "+mi.toString());
		MapStatusEnum.WorkState workState = mi.getWorkState();
		boolean working = workState != MapStatusEnum.WorkState.None;
		int LayoutId = working ? R.layout.mapset_list_item_wrk
 				               : R.layout.mapset_list_item;
		
		convertView = (convertView == null) || 
			 	 				((Integer)convertView.getTag() != LayoutId)
						 ? null
				         : convertView;
		
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService
					 				(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(LayoutId, null);
			convertView.setTag(LayoutId);
		}
		
		TextView txtview = (TextView) convertView.findViewById(R.id.mapset_name);
		// An empty mapset name falls back to the upgrade mapset name.
		txtview.setText(mi.getMapsetName().length() > 0 ? mi.getMapsetName() :
											mi.getUpgradeMapsetName());

		// swap the groups indicator image
		int expandedId = isExpanded ? R.drawable.pip_on : R.drawable.pip_off; 

		if (!working)
		{
			txtview = (TextView) convertView.findViewById(R.id.mapset_serial);
			// An empty serial is replaced by the localized no-serial string.
			String serial = mi.getSerial().length() > 0 ? mi.getSerial() :
										ctx.getResources().getString(R.string.map_no_serial);			
			txtview.setText(serial);

			txtview = (TextView) convertView.findViewById(R.id.mapset_ico_desc);
			
			int mapIcon = R.drawable.map_state_bad;			 
			int ico_desc_visibility = View.GONE;
		
			// Example: an installed set with a valid license and 3 areas, 2 of them installed,
			// gets the ready icon. With all 3 installed it gets the ok icon. An empty area list
			// also gets ok, since 0 equals 0. An available upgrade overrides either result and
			// shows the update hint. Any other map state keeps the bad-state icon.
			switch (mi.getMapState())
			{
			case NotInstalled:
				if (MapStatusEnum.LicState.Expired.equals(mi.getLicState())) {
					mapIcon = R.drawable.map_state_expired;
					break;
				}
				mapIcon = R.drawable.ready_to_load;
				break;
				
			case Installed:				
				if (mi.getLicState() != MapStatusEnum.LicState.Valid) {
					mapIcon = R.drawable.map_state_expired;
					
				} else {
					
					int ok_count = 0;
					int maparea_count = 0;
					// Counts over the full list, not the filtered one, so hidden areas still
					// affect the set's icon.
					for (MapAreaInfo mai : mi.getList()) {
						++maparea_count;
						if (mai.getMapState() == MapStatusEnum.MapState.Installed)
							++ok_count;
					}
					mapIcon = ok_count == maparea_count
							? R.drawable.map_state_ok
							: R.drawable.ready_to_load;

					if (mi.canUpgrade()) {
						ico_desc_visibility = View.VISIBLE;
						mapIcon = R.drawable.ready_to_load;
						txtview.setText(R.string.map_ico_update_desc);
					}
				}
			}					
			 
			txtview.setVisibility(ico_desc_visibility);

			ImageView groupImage = 
					(ImageView) convertView.findViewById(R.id.mapset_ico);
			groupImage.setImageResource(mapIcon);
			
			// swap the groups indicator image
			groupImage = 
			  (ImageView) convertView.findViewById(R.id.mapset_indicator);
			groupImage.setImageResource(expandedId);
		 }
		 else
		 {
			 Button button = (Button)convertView.findViewById(R.id.mapset_cancel_btn);
			 button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null area makes the cancel apply to the whole mapset rather than to one
					// area.
					listener.onCancel(new MapActionItem(mi, null));
					
				}
			 });		
			
			 // a working mapset always shows the collapsed indicator
			 ImageView groupImage = 
			   (ImageView) convertView.findViewById(R.id.mapset_indicator);
			 groupImage.setImageResource(R.drawable.pip_off);
			 
			 ProgressBar bar = (ProgressBar)convertView.findViewById(R.id.mapset_progressbar);
			 bar.setIndeterminate(workState == MapStatusEnum.WorkState.Paused ||
			 			 		  workState == MapStatusEnum.WorkState.Queued);
		 }
		 
		 TextView progressbar_value = (TextView)convertView.findViewById(R.id.mapset_progressbar_value);
		 ProgressBar progressbar = null;
		 if (working)
		 {
			progressbar = (ProgressBar)convertView.findViewById(R.id.mapset_progressbar);
		 }
		 // The bar stays null unless working, and the helper receives that null.
		 mi.getUIHelper().setUI(progressbar, progressbar_value);
		 
		 return convertView;		 
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returning true keeps child rows enabled, so taps reach the controller's child click
	 * listener.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
