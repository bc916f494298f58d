/*
 * Attaches the adapter to an ExpandableListView and decides what each tap does. A touch listener
 * records on release whether the press was shorter than the long-press timeout. A group click then
 * either toggles expansion or asks for actions; a child click always asks for actions.
 * MapActionSelector supplies the actions. Several open a MapActionMenu, exactly one goes straight
 * to the listener, and none reports an error for idle items. The listener is read at click time,
 * so setOnActionListener must be called before taps can reach it.
 */
package mm.android;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import mm.android.helper.MapActionItem;
import mm.android.helper.MapActionSelector;
import mm.android.helper.MapActionType;
import mm.android.logic.MapAreaInfo;
import mm.android.logic.MapStatusEnum;
import mm.android.logic.MapsetInfo;

public class MapListController {
	
	private final int app_fmt;
	private MapActionMenu.Listener listener;
	/**
	 * Shared between the touch listener and the group click handler. Because the touch listener
	 * runs on ACTION_UP before the click is dispatched, it holds the result of the current press.
	 */
	private boolean long_click;
	
	public MapListController(final ArrayList<MapsetInfo> data, int app_fmt, ExpandableListView v,
							 MapListAdapter adapter)
	{
		this.app_fmt = app_fmt;
		
		v.setAdapter(adapter);
		
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				final int action = event.getAction();
				// set when the press was released before the long-press timeout
				if (action == MotionEvent.ACTION_UP) {					
					// Example: pressed at 0 ms and released at 200 ms with a 500 ms timeout gives
					// true; a 700 ms press gives false.
					long_click = event.getEventTime() - event.getDownTime()
									< ViewConfiguration.getLongPressTimeout();
				}
				// Returning false lets the list keep handling the touch so that its click
				// callbacks still fire.
				return false;
			}
		});
		
		v.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				final MapsetInfo mi = data.get(groupPosition);
				
				// invert the click meaning for mapsets not installed or upgradable
				if (!mi.isInstalled() || mi.canUpgrade()) {
					// For a mapset that is not installed, a short press ends up false here and
					// shows actions, while a longer press toggles the group.
					long_click = !long_click;
				}
				// A working mapset never toggles here, so any tap on it leads to actions.
				boolean isLongClick = long_click
										&& mi.getWorkState() == MapStatusEnum.WorkState.None;								

				if (isLongClick) {
					
					// expand/collapse the group
					if (parent.isGroupExpanded(groupPosition))
						parent.collapseGroup(groupPosition);
					else
						parent.expandGroup(groupPosition);
				}
				else
				{
					// present actions; here MapsetInfo has to be
					// used for issuing an action
					MapActionItem mai = new MapActionItem(mi, null);
					selectMapAction(v, mai);
				}				
				// Consuming the click stops the list's default expand/collapse from running as
				// well.
				return true;
			}			
		});
			
		v.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				final MapsetInfo parentMapset = data.get(groupPosition);
				// Indexes the filtered list, matching the child positions the adapter reports.
				final MapAreaInfo childMapArea = parentMapset.getFilteredList().get(childPosition);
				
				MapActionItem mai = new MapActionItem(parentMapset, childMapArea);
				selectMapAction(v, mai);
				return false;
			}
		});
	}
	
	public void setOnActionListener(MapActionMenu.Listener l)
	{
		listener = l;
	}
	
	private void selectMapAction(View anchorView, MapActionItem mai)
	{
		MapActionSelector as = new MapActionSelector(mai, app_fmt);

		MapActionType[] actions = as.getAvailableActions();
		// Decides whether an empty action list is reported as an error or silently ignored.
		boolean started = mai.getWorkState() != MapStatusEnum.WorkState.None;

		if (actions.length > 1) {			
			MapActionMenu menu = new MapActionMenu(anchorView, as);
			menu.show();
			// The menu gets the current listener, which may still be null if none was set.
			menu.setListener(listener);
		} else if (actions.length == 1) {
			if (listener != null)
				listener.onAction(actions[0], mai);
		} else if (!started) {
			if (listener != null)
				listener.onError();
		}
	}
}
