/*
 * Expandable list adapter that shows POI categories as groups and their subcategories as children,
 * drawn from a map given to the constructor. The constructor copies the map's keys into an array
 * that fixes group order, and counts the subcategories already in WARN state. Tapping a child row
 * moves its subcategory to the next visibility state. It caps warnings at 15 with an alert, writes
 * the new state into the shared PoiSubcategory and passes it to PoiHelper. Row icons are decoded
 * from files on disk each time a row is bound.
 */
package mm.android.settings.poi;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import mm.android.utils.Utils;
import mm.android.views.MapaMapAlertDialog;
import mm.natives.poi.PoiHelper;

public class PoiListAdapter extends BaseExpandableListAdapter
{
    /**
     * Group position i is the key categoryList[i], in the map's key iteration order at
     * construction; keys added to the map later never appear.
     */
    private final String[] categoryList;
    private final Context context;
    /**
     * The caller's map is kept by reference, so state changes made here to its PoiSubcategory
     * objects are seen by whoever passed it.
     */
    private final Map<String, List<PoiSubcategory>> poiMap;

    private static final String TAG = Utils.getLogTag(PoiListAdapter.class);
    private static final int MAX_WARNING_COUNT = 15;

    /**
     * This starts as the number of WARN subcategories found by countWarnings, then changes with
     * each accepted toggle.
     */
    private int warningCount;

    public PoiListAdapter(Context context, Map<String, List<PoiSubcategory>> committedPoiMap)
    {
        this.context = context;
        poiMap = committedPoiMap;
        categoryList = poiMap.keySet().toArray(new String[poiMap.keySet().size()]);
        countWarnings();
    }

    private void countWarnings()
    {
        // Every category must map to a non-null list, or iterating it throws NullPointerException.
        for (String categoryKey : poiMap.keySet())
        {
            List<PoiSubcategory> poiSubcategories = poiMap.get(categoryKey);

            for (PoiSubcategory subcategory : poiSubcategories)
            {
                if (PoiSubcategory.STATE.WARN.equals(subcategory.getState()))
                {
                    warningCount++;
                }
            }
        }
    }

    @Override
    public int getGroupCount()
    {
        return categoryList.length;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return poiMap.get(categoryList[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return categoryList[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return poiMap.get(categoryList[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Ids are just positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View groupView, ViewGroup parent)
    {
        GroupViewHolder viewHolder;

        // When a recycled view is passed in, its holder comes from the tag, so inflation and view
        // lookup happen only once per view.
        if (groupView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            groupView = inflater.inflate(R.layout.poi_category_item, null);
            viewHolder = new GroupViewHolder(groupView);
            groupView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (GroupViewHolder) groupView.getTag();
        }

        // category icon is in first row of the category
        PoiSubcategory firstSubcategoryInCategory = (PoiSubcategory) getChild(groupPosition, 0);
        // Each category needs at least one subcategory, since get(0) on an empty list throws.
        Drawable categoryIcon = loadBrandIconFromDisk(firstSubcategoryInCategory.getIconPath());

        if (categoryIcon != null)
        {
            viewHolder.categoryIcon.setImageDrawable(categoryIcon);
        }
        else
        {
            // INVISIBLE, unlike GONE, keeps the icon's space so labels stay aligned.
            viewHolder.categoryIcon.setVisibility(View.INVISIBLE);
        }

        String categoryName = (String) getGroup(groupPosition);
        viewHolder.categoryLabel.setText(categoryName);

        return groupView;
    }

    /**
     * Returns null when the file cannot be opened, because the caught IOException leaves
     * categoryIcon unset. The stream is closed in finally whether or not decoding succeeded.
     */
    private Drawable loadBrandIconFromDisk(String iconPath)
    {
        InputStream inputStream = null;
        BitmapDrawable categoryIcon = null;

        try
        {
            // A missing file throws FileNotFoundException, an IOException, so it ends in the catch
            // below.
            inputStream = new FileInputStream(iconPath);
            categoryIcon = new BitmapDrawable(inputStream);
        }

        catch (IOException ioEx)
        {
            ioEx.printStackTrace();
        }

        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException ioEx)
                {
                    ioEx.printStackTrace();
                }
            }
        }

        return categoryIcon;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View subcategoryView, ViewGroup parent)
    {
        ChildViewHolder viewHolder;

        if (subcategoryView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            subcategoryView = inflater.inflate(R.layout.poi_subcategory_item, null);
            viewHolder = new ChildViewHolder(subcategoryView);
            subcategoryView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ChildViewHolder) subcategoryView.getTag();
        }

        // This is final so the click listener captures the subcategory bound to this row.
        final PoiSubcategory subcategory = (PoiSubcategory) getChild(groupPosition, childPosition);

        viewHolder.subcategoryLabel.setText(subcategory.getSubcategoryName());
        viewHolder.subcategoryIcon.setImageDrawable(loadBrandIconFromDisk(subcategory.getIconPath()));
        final PoiSubcategory.STATE subcategoryState = subcategory.getState();
        viewHolder.visibilityStateIcon.setImageResource(getStateIcon(subcategoryState));

        // A new listener is set on every bind, so a recycled view toggles the subcategory it now
        // shows, not the one it showed before.
        subcategoryView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleVisibilityState(subcategory);
                // The icon is re-read from the subcategory's state. If the toggle was refused at
                // the cap, the state did not change, so the icon stays the same.
                viewHolder.visibilityStateIcon.setImageResource(getStateIcon(subcategory.getState()));
            }
        });

        return subcategoryView;
    }

    /**
     * Picks the next state by ordinal, checks the warning cap, then stores it. For example, if
     * STATE has three values, ordinal 2 becomes 3 % 3 = 0 and ordinal 0 becomes 1.
     */
    private void toggleVisibilityState(PoiSubcategory subcategory)
    {
        int stateOrdinal = subcategory.getState().ordinal();
        int newStateOrdinal;

        // For subcategory id 2345 only WARN and HIDE alternate: WARN goes to HIDE, and any other
        // state goes to WARN.
        if (2345 == subcategory.getSubcategoryId())
        {
            // should toggle only between hide and warn
            newStateOrdinal = PoiSubcategory.STATE.WARN.ordinal() == stateOrdinal ? PoiSubcategory.STATE.HIDE.ordinal() : PoiSubcategory.STATE.WARN.ordinal();
        }
        else
        {
            stateOrdinal++;
            newStateOrdinal = stateOrdinal % PoiSubcategory.STATE.values().length;
        }

        // Entering WARN at the cap is refused before anything changes. With warningCount 15 the
        // prompt shows and the state stays put; with 14 the count becomes 15 and the change goes
        // through.
        if (PoiSubcategory.STATE.WARN.ordinal() == newStateOrdinal)
        {
            if (warningCount >= MAX_WARNING_COUNT)
            {
                showMaxWarningCountPrompt();
                return;
            }
            else
            {
                ++warningCount;
            }
        }
        else if (PoiSubcategory.STATE.HIDE.ordinal() == newStateOrdinal)
        {
            --warningCount;
        }

        // The in-memory subcategory is updated first, so the icon refresh in the click handler
        // reads the new state, then PoiHelper receives the same id and ordinal.
        subcategory.setState(newStateOrdinal);
        PoiHelper.setSubcategoryVisibilityState(subcategory.getSubcategoryId(), newStateOrdinal);
    }

    private void showMaxWarningCountPrompt()
    {
        MapaMapAlertDialog dialog = new MapaMapAlertDialog(context, R.string.poi_warning_count_exceeded, true);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(R.string.ans_ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // close dialog
            }
        });
        dialog.show();
    }

    /**
     * Maps a state to its drawable; HIDE and any state without its own case share the
     * visibility-off icon.
     */
    private int getStateIcon(PoiSubcategory.STATE subcategoryState)
    {
        int iconId;

        switch (subcategoryState)
        {
            case WARN:
                iconId = R.drawable.ic_warning_white_24dp;
                break;
            case SHOW:
                iconId = R.drawable.ic_visibility_white_24dp;
                break;
            case HIDE:
            default:
                iconId = R.drawable.ic_visibility_off_white_24dp;
                break;
        }

        return iconId;
    }

    // we are interested on all subcategories and are able to select each separately
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * This includes changes made by clicks since construction, not only the initial count.
     */
    public int getPoiWarningCount()
    {
        return warningCount;
    }

    /**
     * ButterKnife.bind fills these fields from the category_name and category_icon views of the
     * inflated row.
     */
    public static class GroupViewHolder
    {
        public TextView categoryLabel;

        public ImageView categoryIcon;

        public GroupViewHolder(View convertView)
        {
            ButterKnife.bind(this, convertView);
        }
    }

    /**
     * ButterKnife.bind fills these from the subcategory_name, subcategory_icon and state_icon
     * views.
     */
    public static class ChildViewHolder
    {
        public TextView subcategoryLabel;

        public ImageView subcategoryIcon;

        public ImageView visibilityStateIcon;

        public ChildViewHolder(View convertView)
        {
            ButterKnife.bind(this, convertView);
        }
    }
}
