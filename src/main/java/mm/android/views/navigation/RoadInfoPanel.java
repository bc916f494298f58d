/*
 * Shows the current road's street or city, its road number plates, its chainage and its toll type,
 * and forwards stop-button taps to a registered listener. The layout is inflated and bound in the
 * constructor. After that, showRoadData refreshes every part from one RoadData.
 */
package mm.android.views.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import mm.natives.route.navigation.RoadData;
import mm.natives.route.navigation.RoadPlateData;

public class RoadInfoPanel extends LinearLayout {

    TextView streetLabel;

    TextView cityLabel;

    LinearLayout roadNumberContainer;

    ViewGroup chainageContainer;

    TextView chainageLabel;

    ImageView tollIndicator;

    private NavigationStopListener stopListener;

    public RoadInfoPanel(Context context) {
        this(context, null);
    }

    public RoadInfoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews();
    }

    /**
     * Clears any existing children before inflating into this panel, then binds the fields. The
     * binder throws if the layout lacks any bound view.
     */
    private void loadViews() {
        removeAllViews();
        inflate(getContext(), R.layout.road_info_panel, this);
        ButterKnife.bind(this);
    }

    public void showRoadData(RoadData roadData) {
        // With no street name, the city moves to the street line and the second line is removed
        // from the layout.
        if (TextUtils.isEmpty(roadData.getStreetName())) {
            streetLabel.setText(roadData.getCityName());
            cityLabel.setVisibility(GONE);
        } else {
            streetLabel.setText(roadData.getStreetName());
            cityLabel.setText(roadData.getCityName());
            cityLabel.setVisibility(VISIBLE);
        }
        showRoadPlates(roadData.getRoadNumbers());
        showChainage(roadData.getChainage());
        showToll(roadData.getTollType());
    }

    /**
     * Car and Truck each select their own toll icon, and any other type hides it. A null tollType
     * throws NullPointerException in the switch.
     */
    private void showToll(RoadData.TollType tollType) {
        switch (tollType) {
            case Car:
                tollIndicator.setVisibility(VISIBLE);
                tollIndicator.setImageResource(R.drawable.idi_tollsection_car);
                break;
            case Truck:
                tollIndicator.setVisibility(VISIBLE);
                tollIndicator.setImageResource(R.drawable.idi_tollsection_truck);
                break;
            default:
                tollIndicator.setVisibility(GONE);
                break;
        }
    }

    /**
     * A chainage of zero or less hides the whole container; for example, 42 shows 42km.
     */
    private void showChainage(int chainage) {
        if (chainage > 0) {
            chainageLabel.setText(String.valueOf(chainage) + "km");
            chainageContainer.setVisibility(VISIBLE);
        } else {
            chainageContainer.setVisibility(GONE);
        }
    }

    public void onLocationContainerClick() {

    }

    /**
     * Assumes roadNumberContainer has at least two children and at least as many RoadNumberPlate
     * children as plates given. With no plates, the first slot goes INVISIBLE, keeping its space,
     * and the second goes GONE. With one plate the second slot is hidden; with two or more, the
     * slots fill in order.
     */
    private void showRoadPlates(RoadPlateData[] plateDatas) {
        if (plateDatas == null || plateDatas.length == 0) {
            roadNumberContainer.getChildAt(0).setVisibility(INVISIBLE);
            roadNumberContainer.getChildAt(1).setVisibility(GONE);
        } else {
            for (int i = 0; i < plateDatas.length; i++) {
                RoadNumberPlate curPlate = ((RoadNumberPlate) roadNumberContainer.getChildAt(i));
                curPlate.setPlateData(plateDatas[i]);
                curPlate.setVisibility(VISIBLE);
            }
            if (plateDatas.length == 1) {
                roadNumberContainer.getChildAt(1).setVisibility(GONE);
            }
        }
    }

    /**
     * Wired to the stop button by the view binder, and ignored until a listener is set.
     */
    public void onStopBtnClick() {
        if (stopListener != null) {
            stopListener.onNavigationStopRequest();
        }
    }

    public void setNavigationStopListener(NavigationStopListener stopListener) {
        this.stopListener = stopListener;
    }
}
