/*
 * Builds a list dialog of the actions a MapActionSelector offers for a map item. Entries appear in
 * a fixed order with translated labels, filtered to the actions the selector reports as available.
 * Picking an entry passes the chosen action and the selector's current item to the registered
 * Listener and then dismisses the dialog. setListener may be called after construction, because
 * the click handler reads the listener field only at click time.
 */
package mm.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.brimedor.mapamap.R;

import java.util.ArrayList;

import mm.android.helper.MapActionItem;
import mm.android.helper.MapActionSelector;
import mm.android.helper.MapActionType;

public class MapActionMenu
{
	public interface Listener
	{
		/**
		 * Wywolywane po zakonczeniu danej akcji
		 * @param type Typ ostatnio wykonanej akcji
		 * @param item Obiekt, na ktorym sie operuje
		 */
		public void onAction( MapActionType type, MapActionItem item );

		/**
		 * Wystapil bardzo powazny blad
		 */
		public void onError();

		/**
		 * Wstrzymano
		 * @param item Obiekt, na ktorym sie operuje
		 */
		public void onPause( MapActionItem item );

		/**
		 * Wznowiono
		 * @param item Obiekt, na ktorym sie operuje
		 */
		public void onResume( MapActionItem item );

		/**
		 * anulowano
		 * @param item Obiekt, na ktorym sie operuje
		 */
		public void onCancel( MapActionItem item );
	}
	/**
	 * May be null, in which case a click only dismisses the dialog.
	 */
	private Listener l;
	private AlertDialog dlg;

	public void setListener( Listener listener )
	{
		this.l = listener;
	}
	
	/**
	 * Keeps names and actions as parallel lists, so row i of the dialog maps to actions.get(i).
	 */
	private static class helper
	{
		public final ArrayList<String> names = new ArrayList<String>();
		public final ArrayList<MapActionType> actions = new ArrayList<MapActionType>();
		private final Resources res;
		private final MapActionType[] avail;
		
		public helper( Resources res, MapActionType[] avail )
		{
			this.res = res;
			this.avail = avail;
			// Lista akcji wraz z tlumaczeniami
			addAction( MapActionType.MAP_INSTALL, R.string.map_action_install );
			addAction( MapActionType.MAP_INSTALLMETA, R.string.map_action_install );
			addAction( MapActionType.MAP_UPGRADE, R.string.map_action_upgrade );
			addAction( MapActionType.MAP_DELETE, R.string.map_action_remove );
			addAction( MapActionType.MAP_DELETEALL, R.string.map_action_remove );
			addAction( MapActionType.MAP_INFO, R.string.map_action_info );
		}
		
		/**
		 * Linear scan of the available actions; an available type that the constructor does not
		 * add is never shown.
		 */
		private boolean hasAction(MapActionType action) {
			for (MapActionType type : avail)
				if (type.equals(action))
					return true;
			return false;
		}
		private void addAction(MapActionType action, int res_id) {
			if (hasAction(action)) {
				names.add(res.getString( res_id ));
				actions.add(action);
			}
		}
	}

	public MapActionMenu( View v, final MapActionSelector mas )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( v.getContext() );
		builder.setTitle( R.string.app_name );

		// Lista akcji wraz z tlumaczeniami
		MapActionType[] avail = mas.getAvailableActions();
		final helper items = new helper( v.getContext().getResources(), avail );

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				// which is the clicked row index into actions, and mas.getActionItem() is read at
				// click time rather than when the menu is built.
				if( l != null )
					l.onAction( items.actions.get( which ), mas.getActionItem() );
				dialog.dismiss();
			}
		};
		String[] ov = new String[items.names.size()];
		ov = items.names.toArray( ov );
		builder.setItems( ov, listener );
		dlg = builder.create();
	}

	public void show()
	{
		if( dlg != null )
			dlg.show();
	}
}
