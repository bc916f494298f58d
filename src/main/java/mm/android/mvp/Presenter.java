/*
 * Lifecycle contract a presenter keeps with its view: attach, resume, pause, close.
 */
package mm.android.mvp;

public interface Presenter<T extends ViewModule> {
    void attachView(T view);

    void onResume();

    void onPause();

    void onViewClose();
}
