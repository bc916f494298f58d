package mm.android.mvp;

/**
 * Generic view module handled by presenter
 * It can be activity, fragment, views etc.
 * This interface have no methods but it exists
 * as reminder
 */
public interface ViewModule {

}
