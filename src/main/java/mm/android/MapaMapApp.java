package mm.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import mm.android.utils.FileLoggingTree;
import mm.android.utils.ReleaseLoggingTree;
import mm.android.utils.Utils;

import timber.log.Timber;

/**
 * The application: hands itself to Utils, plants the logging tree and tells whether the app's
 * screens are running (from the launcher's start until the map screen terminates it).
 */
public class MapaMapApp extends Application
{
	private static MapaMapApp instance;
	private static boolean running = false;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		Utils.setApp( this );
		if ( com.brimedor.mapamap.BuildConfig.DEBUG )
			Timber.plant( new FileLoggingTree( this ) );
		else
			Timber.plant( new ReleaseLoggingTree() );
	}

	public static Context getMapaMapAppContext()
	{
		return instance.getApplicationContext();
	}

	public static SharedPreferences getSharedPrefs()
	{
		return Utils.getSharedPrefs( instance );
	}

	public static boolean isRunning()
	{
		return running;
	}

	public static void start()
	{
		running = true;
	}

	public static void terminate()
	{
		running = false;
	}
}
