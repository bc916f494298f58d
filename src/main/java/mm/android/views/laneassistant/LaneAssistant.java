/*
 * Draws a row of lane arrows separated by MarkingView dividers, rebuilding all children whenever
 * setLaneAssistantInfo receives a list for the current maneuver. The last list received is kept in
 * mLanes, saved with the view state and replayed through setLaneAssistantInfo on restore, so the
 * children themselves are not saved. The visibility override hides the row whenever it has no
 * children.
 */
package mm.android.views.laneassistant;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brimedor.mapamap.R;

import java.util.ArrayList;

import mm.android.utils.Utils;
import mm.natives.route.lane.LaneDirection;
import mm.natives.route.lane.LaneInfo;
import mm.natives.route.lane.LaneMarking;

import timber.log.Timber;

public class LaneAssistant extends LinearLayout {


    private static final String TAG = Utils.getLogTag(LaneAssistant.class);

    private static final String SAVED_SUPER_STATE_KEY = "superState";
    private static final String SAVED_LANE_INFO_LIST = "saveLaneInfoList";

    /**
     * Only lists tagged with this value are drawn; any other maneuver makes setLaneAssistantInfo
     * return without touching any state.
     */
    private static final int CURRENT_MANEUVER = 0;
    private static final int NEXT_MANEUVER = 1;

    /**
     * Holds the last list passed to setLaneAssistantInfo for the current maneuver; this is what
     * gets saved.
     */
    private ArrayList<LaneInfo> mLanes = new ArrayList<>();

    private static final String DIRECTION_ICON_NAME_PREFIX = "arrow_";

    LinearLayout.LayoutParams laneLayoutParams;
    LinearLayout.LayoutParams markingLayoutParams;
    private int laneWidth;
    private int laneMarkingWidth;
    private int eligibleLaneBackground;


    public LaneAssistant(Context context) {
        this(context, null);
    }

    public LaneAssistant(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The LayoutParams below read the parsed widths, so parsing has to come first.
        parseAttributes(attrs);

        laneLayoutParams = new LinearLayout.LayoutParams(laneWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        markingLayoutParams = new LinearLayout.LayoutParams(laneMarkingWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        if(isInEditMode()){
            mLanes = new ArrayList<>();
            mLanes.add(new LaneInfo(true, LaneMarking.COMBINATION_SINGLE_SOLID_LINE_AND_INTERRUPTED_LINE, LaneDirection.STRAIGHT));
            mLanes.add(new LaneInfo(false, LaneMarking.COMBINATION_SINGLE_SOLID_LINE_AND_INTERRUPTED_LINE, LaneDirection.STRAIGHT));
            setLaneAssistantInfo(mLanes, 0);
        }
    }



    /**
     * Widths default to 120 and 20 pixels when the attributes are absent. When attrs is null
     * nothing is read and all three fields stay 0, which as a colour is transparent.
     */
    private void parseAttributes(AttributeSet attrs){

        if (attrs != null) {
            final Context context = getContext();
            TypedArray a = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.LaneAssistant, 0, 0);
            try {
                laneWidth = a.getDimensionPixelSize(R.styleable.LaneAssistant_lane_width, 120);
                laneMarkingWidth = a.getDimensionPixelSize(R.styleable.LaneAssistant_lane_marking_width, 20);
                eligibleLaneBackground = a.getColor(R.styleable.LaneAssistant_eligible_lane_background, context.getResources().getColor(R.color.green));
            }
            finally {
                // Recycled even when a lookup throws.
                a.recycle();
            }
        }

    }

    public void setLaneAssistantInfo(ArrayList<LaneInfo> laneInfoList, int maneuver)
    {
        if(maneuver != CURRENT_MANEUVER) return;
        mLanes = laneInfoList;
        // A null list is still stored, and so saved, but the children and visibility stay as they
        // were.
        if(mLanes == null) return;

        // An empty list only hides the view; removeAllViews is skipped, so the old children stay
        // attached.
        if(!mLanes.isEmpty()) {
            removeAllViews();

            // Walks the list backwards, so the last entry ends up leftmost. For three lanes the
            // children are lane 2, divider, lane 1, divider, lane 0, and each divider uses the
            // marking of the lane to its right.
            for (int i = mLanes.size() - 1; i > -1; i--) {
                LaneInfo curLaneInfo = mLanes.get(i);

                // Lanes with NO_DIRECTION get no image and no divider; if every lane is skipped,
                // setVisibility below turns VISIBLE into GONE.
                if (LaneDirection.NO_DIRECTION.equals(curLaneInfo.getDirection())) continue;

                // marking
                if (i != laneInfoList.size() - 1) {
                    // The first child added, which is the last list entry, has no divider before
                    // it.
                    MarkingView markingView = new MarkingView(getContext());
                    markingView.setLayoutParams(markingLayoutParams);
                    markingView.setMarking(curLaneInfo.getMarking());
                    addView(markingView);
                }

                // lane
                ImageView laneImageView = new ImageView(getContext());
                laneImageView.setLayoutParams(laneLayoutParams);
                laneImageView.setBackgroundColor(curLaneInfo.isEligibleToDrive() ? eligibleLaneBackground : Color.TRANSPARENT);
                laneImageView.setImageResource(getDirectionImageId(curLaneInfo.getDirection()));

                addView(laneImageView);
            }

            setVisibility(VISIBLE);
        }
        else
        {
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility((visibility == View.VISIBLE && getChildCount() == 0) ? View.GONE : visibility);
    }

    /**
     * The drawable name is the prefix plus the direction's id, resolved at run time; getIdentifier
     * returns 0 when no drawable has that name.
     */
    private int getDirectionImageId(LaneDirection laneDirection){
        return getContext().getResources().getIdentifier(
                DIRECTION_ICON_NAME_PREFIX + laneDirection.getId(), "drawable", getContext().getPackageName());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Timber.d("onSaveInstanceState: ");
        Bundle bundle = new Bundle();
        bundle.putParcelable(SAVED_SUPER_STATE_KEY, super.onSaveInstanceState());
        bundle.putParcelableArrayList(SAVED_LANE_INFO_LIST, mLanes);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Timber.d("onRestoreInstanceState: ");
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The Bundle is unwrapped so that super receives exactly the Parcelable it produced;
            // the lanes are rebuilt from the saved list before that happens.
            state = bundle.getParcelable(SAVED_SUPER_STATE_KEY);
            setLaneAssistantInfo(bundle.<LaneInfo>getParcelableArrayList(SAVED_LANE_INFO_LIST), CURRENT_MANEUVER);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is frozen; the dynamically created children are rebuilt from
        // mLanes instead.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
    }
}
