/*
 * Shows up to two POI warnings, one per side id 0 or 1, each in a child of mainContainer holding
 * an icon at index 0 and a distance label at index 1. showWarning stores a PoiWarningModel for the
 * side, cancels that side's pending hide, fills the views and, when the icon loads, shows the
 * child and posts a hide after 2 s for distances under 100 m or 4 s otherwise. The hide runnable
 * clears the stored model and hides the child. On an orientation change the layout is reinflated
 * and the stored models are replayed through showWarning.
 */
package mm.android.views.warnings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mm.android.helper.Conf;
import mm.android.logic.MapViewMode;
import mm.android.utils.Utils;

import timber.log.Timber;

public class PoiWarningAssistant extends LinearLayout {
    private static final String TAG = Utils.getLogTag(PoiWarningAssistant.class);

    private static final int LABEL_ID = 1;
    private static final int ICON_ID = 0;
    private static final int MAX_WARNING_COUNT = 2;
    private static final long SHOWING_INTERVAL_SHORT = 2000; // 2s
    private static final long SHOWING_INTERVAL_LONG = 4000; // 4s
    private static final String M_DISTANCE_FORMAT = "%dm";
    private static final String KM_DISTANCE_FORMAT = "%.1fkm";
    private static final String KM_DISTANCE_FORMAT_10KM = "%dkm";

    @BindView(R.id.poiWarningContainer) ViewGroup mainContainer;

    private int mOrientation;

    /**
     * One runnable per side, created once, so removeCallbacks can cancel exactly the hide that an
     * earlier showWarning posted for that side.
     */
    private List<Runnable> hideRunnables = new ArrayList<>(MAX_WARNING_COUNT);

    /**
     * Indexed by side id; both slots start with the same placeholder model (empty icon path,
     * distance -1), and a completed hide sets a slot to null so reloadWarnings skips it.
     */
    private List<PoiWarningModel> warnings = new ArrayList<>(Collections.nCopies(MAX_WARNING_COUNT, new PoiWarningModel()));

    public PoiWarningAssistant(Context context) {
        this(context, null);
    }

    public PoiWarningAssistant(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews();
        setupHideRunnables();
    }

    private void setupHideRunnables() {
        for (int i = 0; i < MAX_WARNING_COUNT; i++) {
            final int ordinal = i;

            hideRunnables.add(new Runnable() {
                @Override
                public void run() {
                    clearWarning(ordinal);
                    hideWarning(ordinal);
                }
            });
        }
    }

    private void clearWarning(int ordinal) {
        warnings.set(ordinal, null);
    }

    private void loadViews() {
        addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.poi_warning, null));
        ButterKnife.bind(this);
    }

    public void showWarning(int sideId, String poiName, int distanceToPoi, String iconPath) {
        // Only side ids 0 and 1 are handled; any other value is ignored without logging.
        if (sideId > -1 && sideId < MAX_WARNING_COUNT) {
            saveWarning(sideId, distanceToPoi, iconPath);
            // Cancelling the pending hide before rescheduling restarts the display timer when a
            // side is updated while still shown.
            removeCallbacks(hideRunnables.get(sideId));

            ViewGroup child = (ViewGroup) mainContainer.getChildAt(sideId);

            TextView textView = (TextView) child.getChildAt(LABEL_ID);
            textView.setText(formatDistance(distanceToPoi));

            ImageView imageView = (ImageView) child.getChildAt(ICON_ID);
            Drawable drawable = getIcon(iconPath);

            // The label is updated even without an icon, but the side only becomes visible and
            // gets a hide timer when the icon loads.
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
                child.setVisibility(VISIBLE);

                scheduleWarningHide(sideId);
            } else {
                Timber.d("showWarning: no icon WTF?");
            }
        }
    }

    private void saveWarning(int sideId, int distanceToPoi, String iconPath) {
        warnings.set(sideId, new PoiWarningModel(iconPath, distanceToPoi));
    }


    private void scheduleWarningHide(int sideId) {
        long showTime;
        PoiWarningModel poi = warnings.get(sideId);

        // Example: a POI at 80 m stays 2 s, one at 150 m stays 4 s.
        if (poi.getDistanceToPoi() < 100) {
            showTime = SHOWING_INTERVAL_SHORT;
        } else {
            showTime = SHOWING_INTERVAL_LONG;
        }

        postDelayed(hideRunnables.get(sideId), showTime);
    }

    private void hideWarning(int sideId) {
        View child = mainContainer.getChildAt(sideId);

        if (child != null) {
            child.setVisibility(GONE);
        }
    }

    /**
     * Returns null for a null or empty path or when the asset can't be opened or decoded; the
     * stream is closed in finally in every case.
     */
    private Drawable getIcon(String iconPath) {
        Drawable drawable = null;
        if (iconPath != null && !iconPath.isEmpty()) {
            InputStream inputStream = null;

            try {
                inputStream = getContext().getAssets().open(getAssetPath(iconPath));
                drawable = Drawable.createFromStream(inputStream, null);
            } catch (IOException e) {
                Timber.e(e, "getPoiIcon: " + iconPath);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Timber.e(e, "getPoiIcon: ");
                    }
                }
            }
        }

        return drawable;
    }

    /**
     * Examples: 850 gives "850m", 1500 gives "1.5km", 12345 gives "12km"; String.format uses the
     * default locale, so the decimal separator follows it.
     */
    public static String formatDistance(int distanceToPoi) {
        String distance;

        if (distanceToPoi < 1000) {
            distance = String.format(M_DISTANCE_FORMAT, distanceToPoi);
        } else if (distanceToPoi < 9999) { //less than 10km
            distance = String.format(KM_DISTANCE_FORMAT, distanceToPoi / 1000.0);
        } else {
            distance = String.format(KM_DISTANCE_FORMAT_10KM, distanceToPoi / 1000);
        }

        return distance;
    }

    /**
     * Removes every occurrence of the base path plus separator, turning an absolute map path into
     * an asset-relative one: with base B, "B/icons/x.png" becomes "icons/x.png".
     */
    public static String getAssetPath(String mapPath) {
        return mapPath.replace(Conf.getBasePath() + File.separator, "");
    }

    public void onOrientationChanged(int orientation) {
        Timber.d("onOrientationChanged: " + orientation);

        // mOrientation starts at 0, so a first call with orientation 0 changes nothing.
        if (this.mOrientation != orientation) {
            this.mOrientation = orientation;

            // Old views are dropped, then reinflated and rebound so mainContainer points at the
            // new container before stored warnings are replayed into it.
            removeAllViews();
            loadViews();
            reloadWarnings();
        }
    }

    private void reloadWarnings() {

        int sideId = 0;
        for (PoiWarningModel warningModel : warnings) {
            // Placeholder entries are replayed too; their empty icon path makes getIcon return
            // null, so only the label is set and no hide is scheduled.
            if (warningModel != null) {
                showWarning(sideId, "", warningModel.getDistanceToPoi(), warningModel.getIconPath());
            }

            sideId++;
        }
    }

    public void onMapVisibilityChanged(boolean changed, MapViewMode mode) {
        // The overlay is visible only when changed is true and the mode is anything other than
        // RtSumMode.
        if (changed && !MapViewMode.RtSumMode.equals(mode)) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
