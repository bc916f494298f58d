/*
 * Gates app startup by checking runtime permissions, choosing a storage location, installing the
 * bundled package when the recorded version is stale, verifying a serial or licence, then checking
 * data components and either downloading missing ones or launching MapActivity and finishing.
 * Steps that wait on a dialog or a background task continue by posting a Message code to
 * CustomHandler, which calls back into the matching activity method, so each button or task
 * completion carries the next step with it. The SharedPreferences keys "fst" and "app_version"
 * record first-run state across launches. Unrecoverable states end in a terminal dialog whose
 * dismissal finishes the activity.
 */
package mm.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brimedor.mapamap.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import mm.android.helper.Conf;
import mm.android.helper.DownloaderTask;
import mm.android.mapview.MapaMapActivity;
import mm.android.utils.CustomToolbarActivity;
import mm.android.utils.IOUtils;
import mm.android.utils.Utils;
import mm.android.views.MapaMapAlertDialog;

public class LauncherActivity extends CustomToolbarActivity
{
	private static final String TAG = Utils.getLogTag(LauncherActivity.class);
	/**
	 * Message codes dispatched by CustomHandler; several of them are also handed to dialogs and
	 * background tasks as their completion messages, so all the codes below must stay distinct.
	 */
	private static final int VERIFY_INSTALLATION = 7;

	private static final int STORAGE_SELECT = 8;


	private static final int REINSTALL = 9;
	private static final int TRANSFER_COMPLETED = 10;
	private static final int COPY = 11;

	private static final int FINISH_MSG = 2;
	private static final int FINISHOK_MSG = 3;
	private static final int DOWNLOADDATA_MSG = 5;
	private static final int FIRSTRUN_MSG = 6;
	/**
	 * Request code for FirstActionChooserActivity, matched in onActivityResult.
	 */
	private static final int FR_ACTION_REQUEST = 1;

	private Context mContext;
	private SharedPreferences sp;
	private DataChecker dc;
	private CustomHandler handler;
	private BundleInstallator installTask;
	/**
	 * Set when the first-action chooser is started, so the onStart that runs on return skips init
	 * and onActivityResult drives the flow instead.
	 */
	private boolean firstActionPending;

	/**
	 * Prefix of component download URLs; the download helpers append product, ".", version and a
	 * zip name, so product "x" with version "1.0" gives ".../x.1.0/App.zip".
	 */
	public static final String APP_URL_BASE = "https://downloads.example/files/android/components/";

	/**
	 * Holds the activity only through a weak reference, so a message delivered after the activity
	 * is gone is dropped instead of keeping the activity alive.
	 */
	private static class CustomHandler extends Handler
	{
		private final WeakReference<LauncherActivity> mActivity;

		public CustomHandler( LauncherActivity activity )
		{
			mActivity = new WeakReference<>( activity );
		}

		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );
			LauncherActivity activity = mActivity.get();
			if ( activity == null )
				return;
			switch ( msg.what )
			{
				case DOWNLOADDATA_MSG:
					activity.DownloadData();
					break;
				case FINISHOK_MSG:
					activity.launchAppAndFinish();
					break;
				case FINISH_MSG:
					Log.d( TAG, "Closing..." );
					activity.finish();
					break;
				case FIRSTRUN_MSG:
					activity.AskFirstAction( activity.GetFirstRunActions() );
					break;
				case VERIFY_INSTALLATION:
					activity.verifyInstallation();
					break;
				case STORAGE_SELECT:
				// arg1 holds the storage type: showStorageSelectionDialog sends 0 for internal and
				// 1 for external, while the STORAGE_SELECT from askToCopy leaves arg1 at 0; the
				// flow then resumes at CheckFirstRun.
				case TRANSFER_COMPLETED:
					IOUtils.setStorageType( activity, msg.arg1 );
					activity.CheckFirstRun();
					break;
				case REINSTALL:
					activity.reinstall();
					break;
				case COPY:
					activity.copyFiles();
					break;
			}
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		setFullScreen();
		setContentView( R.layout.empty );
		super.onCreate( savedInstanceState );

		// Application context, later used by AsyncDownloaderTask.onPostExecute to read the network
		// state.
		mContext = getApplicationContext();
		handler = new CustomHandler( this );
		MapaMapApp.start();
		sp = Utils.getSharedPrefs( this );
	}

	private boolean isEssentialPermissionsGranted()
	{
		// Below API 23 permissions are granted at install time, so no runtime check is done;
		// otherwise the storage check runs first and, if it fails, the phone-state check and its
		// request wait for a later init call.
		if ( Build.VERSION.SDK_INT < 23 )
			return true;

		if ( isStoragePermissionGranted() && isReadPhoneStatePermissionGranted() )
			return true;

		return false;
	}

	private boolean isStoragePermissionGranted()
	{
		// When the permission is missing, it returns false and starts either a rationale dialog or
		// the system request; the answer arrives in onRequestPermissionsResult under request code
		// 345.
		int permissionCheck = ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE );
		if ( permissionCheck != PackageManager.PERMISSION_GRANTED )
		{
			Log.d( TAG,"isStoragePermissionGranted: false" );
			if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
				showPermissionPrompt(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					345, getText(R.string.storage_permission_title),getText(R.string.storage_permission_prompt));
			else
			{
				Log.d(TAG,"isStoragePermissionGranted: request permission");
				ActivityCompat.requestPermissions( this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 345 );
			}
			return false;
		}
		else
		{
			Log.d(TAG,"isStoragePermissionGranted: true");
			return true;
		}
	}

	private boolean isReadPhoneStatePermissionGranted()
	{
		// From API 29 READ_PHONE_STATE is neither checked nor requested and counts as granted.
		if ( !Utils.isSdkGraterOrEqual( 29 ) )
		{
			int permissionCheck = ContextCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_STATE );
			if ( permissionCheck != PackageManager.PERMISSION_GRANTED )
			{
				Log.d( TAG, "isReadPhoneStatePermissionGranted: false" );
				if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.READ_PHONE_STATE ) )
					showPermissionPrompt( Manifest.permission.READ_PHONE_STATE, 346,
							getText( R.string.read_phone_state_permission_title ), getText( R.string.read_phone_state_permission_prompt ) );
				else
				{
					Log.d( TAG, "isReadPhoneStatePermissionGranted: request permission" );
					ActivityCompat.requestPermissions( this, new String[] { Manifest.permission.READ_PHONE_STATE }, 346 );
				}
				return false;
			}
		}

		Log.d( TAG, "isReadPhoneStatePermissionGranted: true" );
		return true;
	}

	private void showPermissionPrompt( String permission, int requestCode, CharSequence title, CharSequence description )
	{
		// The button labelled yes sits in the negative slot and re-requests the permission with
		// the same request code, while the cancel-labelled positive slot closes the launcher.
		MapaMapAlertDialog dialog = new MapaMapAlertDialog( this, title.toString(), description.toString(), false );
		dialog.setButton( DialogInterface.BUTTON_NEGATIVE, getText( R.string.ans_yes ).toString(), new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				ActivityCompat.requestPermissions( LauncherActivity.this, new String[] { permission }, requestCode );
			}
		} );
		dialog.setButton( DialogInterface.BUTTON_POSITIVE, getText( R.string.ans_cancel ).toString(), new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				LauncherActivity.this.finish();
			}
		} );
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		Log.d(TAG,"onRequestPermissions: "+Arrays.toString(permissions)+Arrays.toString(grantResults));
		if ( 345 == requestCode || 346 == requestCode )
		{
			// Only grantResults[0] is checked because each request asks for a single permission; a
			// grant reruns init, which re-checks both permissions and so asks for the next missing
			// one, and a denial closes the launcher.
			if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
				init();
			else
				LauncherActivity.this.finish();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Returning from the chooser only clears the flag; every other start, including the first,
		// reruns the whole check sequence.
		if ( firstActionPending )
			firstActionPending = false;
		else
			init();
	}

	private void init()
	{
		if ( isEssentialPermissionsGranted() )
		{
			// checkStorage returns 0 to continue, 1 to ask for a storage location, 2 to offer
			// copying to the SD card, and 3 once it has already shown a blocking dialog; 3 does
			// nothing further here.
			switch ( checkStorage() )
			{
				case 0:
					CheckFirstRun();
					break;
				case 1:
					showStorageSelectionDialog();
					break;
				case 2:
					askToCopy();
				default:
					break;
			}
		}
	}

	private int checkStorage()
	{
		int result = 0;
		// Until first run is marked done in "fst", non-b2b builds with an external SD card return
		// 1 so the user picks storage; otherwise internal storage (type 0) is forced.
		if ( false == sp.getBoolean( "fst", false ) )
		{
			if ( Conf.getAppProduct().contains( "b2b" ) == false )
				if ( null != IOUtils.isExternalSdAvailable( this ) )
				{
					return 1;
				}
			IOUtils.setStorageType( this, 0 );
		}

		// Unavailable storage yields 3: on internal storage the dialog can only close the app, on
		// external storage the user may exit or reinstall.
		if( !IOUtils.isStorageAvailable( this ) )
		{
			result = 3;
			if( IOUtils.getStorageType( this ) == 0 )
			{
				CreateTerminalDialog( R.string.no_sd_detected ).show();
			}
			else
			{
				Message msg = Message.obtain( handler, REINSTALL );
				Message fin = Message.obtain( handler, FINISH_MSG );
				CreateProceedDialog( R.string.sd_card_missing, fin, R.string.ans_exit, msg, R.string.ans_install ).show();
			}
		}
		else if( ( false == Conf.getAppProduct().contains( "b2b" ) ) && (null != IOUtils.isExternalSdAvailable(this)) )
		{
			// Example: a non-b2b build with an SD card present, storage type 0 and
			// "storage_selected" unset returns 2, so the copy offer appears.
			if ((IOUtils.getStorageType(this) == 0) && sp.getBoolean("storage_selected",false) == false)
			{
				result = 2;
			}
		}
		return result;
	}

	private void askToCopy()
	{
		// Yes copies the files to the SD card; No sends STORAGE_SELECT with arg1 0, which keeps
		// internal storage and continues at CheckFirstRun. The checkbox is tied to the
		// "storage_selected" preference that checkStorage reads before offering the copy.
		MapaMapAlertDialog dialog = CreateProceedDialog(R.string.sd_card_detected, Message.obtain(handler, COPY), Message.obtain(handler, STORAGE_SELECT));
		dialog.enableCheckbox("storage_selected");
		dialog.show();
	}

	private void copyFiles()
	{
		// Copies from the current base path to the SD card path; TRANSFER_COMPLETED then stores
		// the storage type from its arg1 and resumes at CheckFirstRun.
		String src = Conf.getBasePath();
		String dst = IOUtils.isExternalSdAvailable( this );
		( new ComponentCopyTask( this, handler.obtainMessage( TRANSFER_COMPLETED ))).execute( src, dst );
	}

	private void DataCheck()
	{
		dc = new DataChecker( Conf.getBasePath(), this, getPackageName() );
		dc.Check();
		// Without a bundled package, any missing component leads to the network check and then to
		// a download; otherwise an empty App or Maps directory, or a leftover old data directory,
		// triggers a reinstall, and only a complete install launches the map.
		if( !Utils.isBundleInPckg() && !( dc.hasApp() && dc.hasVoiceData() && dc.hasAddinsData() ) )
			NetworkCheck( DOWNLOADDATA_MSG );
		else
		{
			if ( IOUtils.isEmpty( this, "App" ) || IOUtils.isEmpty( this, "Maps" ) )
			{
				Toast.makeText( this, R.string.broken_install, Toast.LENGTH_LONG ).show();
				handler.sendEmptyMessage( REINSTALL );
			}
			else
				if ( isOldDirectoryExists() )
					handler.sendEmptyMessage( REINSTALL );
				else
					launchAppAndFinish();
		}
	}

	private void NetworkCheck( int nextMsg )
	{
		final int netstate = Utils.getNetworkState( this );
		// Network state 0 ends in a terminal dialog, 1 asks the user before going on, and any
		// other value posts nextMsg at once.
		if( netstate == 0 )
		{
			CreateTerminalDialog( R.string.no_data_msg3 ).show();
		}
		else
		if( netstate == 1 )
			CreateProceedDialog( R.string.no_data_msg2,
				Message.obtain( handler, nextMsg ), Message.obtain( handler, FINISH_MSG )
			).show();
		else
			Message.obtain( handler, nextMsg ).sendToTarget();
	}

	private void DownloadData()
	{
		// execute async downloaders
		DownloaderTask task0 = downloadAppDataTask();
		// Each helper returns null for a component that is already present, so between zero and
		// three downloads run in order in one background task; with none needed, the app launches
		// directly.
		DownloaderTask task1 = downloadVoiceDataTask();
		DownloaderTask task2 = downloadAddinsDataTask();
		if( task0 == null && task1 == null && task2 == null )
			launchAppAndFinish();
		else
		{
			String msg = getResources().getString( R.string.progress_title_app );
			AsyncDownloaderTask def = new AsyncDownloaderTask( msg );
			def.execute( task0, task1, task2 );
		}
	}

	private DownloaderTask downloadAppDataTask()
	{
		if( !dc.hasApp() )
		{
			Log.d( TAG, "app is missing" );
			String path = Conf.getBasePath();
			String url = APP_URL_BASE + Conf.getAppProduct() + "." + Conf.getAppVersion() + "/App.zip";
			return new DownloaderTask( url, path );
		}
		return null;
	}

	private DownloaderTask downloadVoiceDataTask()
	{
		if( !dc.hasVoiceData() )
		{
			Log.d( TAG, "voice is missing" );
			// Voice and addins archives go to the map component path, while App.zip goes to the
			// base path.
			String path = Conf.getMapComponentPath();
			String url = APP_URL_BASE + Conf.getAppProduct() + "." + Conf.getAppVersion() + "/Komunikaty.zip";
			return new DownloaderTask( url, path );
		}
		return null;
	}

	private DownloaderTask downloadAddinsDataTask()
	{
		if( !dc.hasAddinsData() )
		{
			Log.d( TAG, "addins is missing" );
			String path = Conf.getMapComponentPath();
			String url = APP_URL_BASE + Conf.getAppProduct() + "." + Conf.getAppVersion() + "/Addins.zip";
			return new DownloaderTask( url, path );
		}
		return null;
	}

	private void launchAppAndFinish()
	{
		Intent i = new Intent( this, MapaMapActivity.class );
		final String cmd = getIntent().getStringExtra( "cmdline" );
		if( cmd != null )
		{
			i.putExtra( "cmdline", cmd );
		}
		startActivity( i );
		finish();
	}

	/**
	 * Runs the non-null DownloaderTasks one after another on a background thread behind a progress
	 * dialog that cannot be dismissed; the cancel button only sets isCancelled, which each
	 * downloader polls through its CancelCallback.
	 */
	private class AsyncDownloaderTask extends AsyncTask<DownloaderTask, Integer, Integer>
		implements DownloaderTask.Listener
	{
		/**
		 * cc counts finished downloads and tc counts the non-null ones; onProgress uses both to
		 * map per-file progress onto a single 0–100 bar.
		 */
		int cc, tc;
		String msg;
		ProgressDialog dlg;
		boolean isCancelled;

		public AsyncDownloaderTask( String msg )
		{
			super();
			this.msg = msg;
			String appName = getResources().getString( R.string.app_name );
			String ansCancel = getResources().getString( R.string.ans_cancel );
			dlg = new ProgressDialog( LauncherActivity.this );
			dlg.setTitle( appName );
			dlg.setMessage( this.msg );
			dlg.setIndeterminate( false );
			dlg.setCancelable( false );
			dlg.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			isCancelled = false;
			dlg.setButton( ansCancel, new DialogInterface.OnClickListener()
			{

				public void onClick( DialogInterface dialog, int which )
				{
					isCancelled = true;
				}
			});
		}

		@Override
		protected void onPreExecute()
		{
			dlg.show();
		}

		@Override
		protected Integer doInBackground( DownloaderTask... params )
		{
			cc = 0;
			tc = 0;
			for( DownloaderTask c : params )
				if( c != null )
					tc++; //total count
			// Stops at the first non-zero result, so later downloads are skipped and that code
			// reaches onPostExecute; 0 means every download succeeded.
			int res = 0;
			for( DownloaderTask c : params )
				if( c != null )
				{
					c.setListener( this );
					c.setCancelCallback( new DownloaderTask.CancelCallback()
					{
						public boolean isCancelled()
						{
							return AsyncDownloaderTask.this.isCancelled;
						}
					});
					res = c.run();
					if( res != 0 )
						break;
					cc++; //current count
				}

			return res;
		}

		@Override
		protected void onProgressUpdate( Integer... values )
		{
			dlg.setProgress( (int)( ( ( values[0] ) ) ) );
		}

		@Override
		protected void onPostExecute( Integer result )
		{
			dlg.dismiss();
			// 0 launches the app after 50 ms, 1 shows a network error picked by the current
			// network state, 2 shows a write error, and 3 finishes the launcher without a dialog;
			// any other value leaves the activity open with no dialog.
			switch( result )
			{
				case 0 :
					handler.sendEmptyMessageDelayed( FINISHOK_MSG, 50 );
					break;
				case 1 :
					final int netstate = Utils.getNetworkState( mContext );
					int msgid = (netstate != 0) ? R.string.network_err2
						: R.string.network_err1;
					CreateTerminalDialog( msgid ).show();
					break;
				case 2 :
					CreateTerminalDialog( R.string.sd_write_generic_error ).show();
					break;
				case 3 :
					handler.sendEmptyMessageDelayed( FINISH_MSG, 50 );
					break;
			}
		}

		@Override
		public void onProgress( long tot, long size )
		{
			// Example: the second of two files (cc 1, tc 2) at 300 of 600 bytes gives (100 +
			// 300*100/600) / 2 = (100 + 50) / 2 = 75 percent.
			int total = (int)( ( ( (long)cc * 100 + tot * 100 / size ) ) / tc );
			dlg.setProgress( total );
		}
	}

	private AlertDialog CreateTerminalDialog( int msg )
	{
		// However this dialog is dismissed, the launcher finishes.
		AlertDialog b = new MapaMapAlertDialog( this, msg, true );
		b.setOnDismissListener( new DialogInterface.OnDismissListener()
		{
			public void onDismiss( DialogInterface dialog )
			{
				finish();
			}
		});
		return b;
	}

	private MapaMapAlertDialog CreateProceedDialog( int msg, Message proceed, int pmsg, Message finish, int fmsg )
	{
		// Each button gets its Message for the handler; the proceed step goes on the positive
		// button and the finish step on the negative one.
		MapaMapAlertDialog b = new MapaMapAlertDialog( this, msg, false );
		// Nie jest blad !!!!
		b.setButton( DialogInterface.BUTTON_NEGATIVE, getResources().getString( fmsg ),
			finish );
		b.setButton( DialogInterface.BUTTON_POSITIVE, getResources().getString( pmsg ),
			proceed );
		return b;
	}

	private MapaMapAlertDialog CreateProceedDialog( int msg, Message proceed, Message finish )
	{
		return CreateProceedDialog( msg, proceed, R.string.ans_yes, finish, R.string.ans_no );
	}

	private void CheckFirstRun()
	{
		// A non-bundled build, or one whose recorded version is current, goes straight to
		// verification; otherwise BundleInstallator runs and posts VERIFY_INSTALLATION when it is
		// done. isAppUpToDate also stores the current version as a side effect.
		if ( false == Utils.isBundleInPckg() || isAppUpToDate() )
			verifyInstallation();
		else
		{
			installTask = new BundleInstallator( this, handler.obtainMessage( VERIFY_INSTALLATION ) );
			installTask.execute();
		}
	}

	private void showStorageSelectionDialog()
	{
		// The positive (yes) button picks external storage with arg1 1, and the negative (no)
		// button picks internal storage with arg1 0.
		Message internal = Message.obtain(handler, STORAGE_SELECT);
		internal.arg1 = 0;
		Message external = Message.obtain(handler, STORAGE_SELECT);
		external.arg1 = 1;
		CreateProceedDialog(R.string.storage_selection_msg, external, internal).show();
	}

	private boolean isAppUpToDate()
	{
		String version = Conf.getAppVersion();
		String lastVersion = sp.getString( "app_version", "" );
		// An empty stored version, or one for which Utils.isVersionNewer(lastVersion, version)
		// holds, is replaced by the current version and reported as not up to date.
		if ( TextUtils.isEmpty( lastVersion ) || Utils.isVersionNewer( lastVersion, version ) )
		{
			SharedPreferences.Editor edit = sp.edit();
			edit.putString( "app_version", version );
			edit.commit();
			return false;
		}
		return true;
	}

	private void verifyInstallation()
	{
		SharedPreferences sp = getSharedPreferences( "MapaMap", MODE_PRIVATE );
		boolean fst = sp.getBoolean( "fst", false );
		boolean hasCapid = TextUtils.isEmpty( Utils.getSerial( this ) )==false;
		boolean hasLic = IOUtils.isLicOnDisk( this );
		// With neither a serial nor a licence on disk, the user must pick a first action after the
		// network check; otherwise first run is marked done in "fst" and the data check follows.
		if( hasCapid == false && hasLic == false )
		{
			// Select FirstAction
			NetworkCheck( FIRSTRUN_MSG );
		}
		else
		{
			if( fst == false )
				sp.edit().putBoolean( "fst", true ).commit();
			DataCheck();
		}
	}

	private void clearApp()
	{
		// Resets the first-run flag and the recorded version, so the next init repeats storage
		// selection and the bundle install.
		SharedPreferences sp = getSharedPreferences( "MapaMap", MODE_PRIVATE );
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("fst", false);
		edit.putString( "app_version", "" );
		edit.commit();
	}

	private int[] GetFirstRunActions()
	{
		// Fixed action codes passed as the "actions" extra to FirstActionChooserActivity.
		return new int[]
				{
						1,
						2
				};
	}

	private void AskFirstAction( int[] actions )
	{
		Intent i = new Intent( this, FirstActionChooserActivity.class );
		i.putExtra( "actions", actions );
		firstActionPending = true;
		startActivityForResult( i, FR_ACTION_REQUEST );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if( requestCode == FR_ACTION_REQUEST )
		{
			// RESULT_OK continues with the data check; any other result closes the launcher.
			if( resultCode == RESULT_OK )
			{
				DataCheck();
				return;
			}
			else
				finish();
		}
	}

	private void reinstall()
	{
		// When an old data directory exists, it is copied from external storage, or from the app
		// root directory if the external path is missing, into the base path, and verification
		// follows; otherwise preferences are reset and init starts over.
		if( isOldDirectoryExists() )
		{
			String externalSD = Environment.getExternalStorageDirectory().getAbsolutePath() + Conf.OLD_APP_DATA_PATH;
			if( !( new File( externalSD ) ).exists() )
				externalSD = IOUtils.getRootDir( this ) + Conf.OLD_APP_DATA_PATH;
			String dest = Conf.getBasePath();
			ComponentCopyTask task =
				new ComponentCopyTask( this, handler.obtainMessage( VERIFY_INSTALLATION ) );
			task.execute( externalSD, dest );
		}
		else
		{
			clearApp();
			init();
		}
	}

	private boolean isOldDirectoryExists()
	{
		File fSDCard = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + Conf.OLD_APP_DATA_PATH );
		File fSystem = new File( IOUtils.getRootDir( this ) + Conf.OLD_APP_DATA_PATH );
		return fSDCard.exists() || fSystem.exists();
	}

	@Override
	protected void onDestroy()
	{
		// Tells a running bundle installer that the activity is going away, before the base class
		// tears down.
		if (installTask != null)
		{
			installTask.onActivityDestroyed();
		}
		super.onDestroy();
	}

}
