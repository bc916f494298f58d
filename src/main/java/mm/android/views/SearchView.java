/*
 * Builds a search bar container from XML. An optional header layout named by the
 * searchHeaderLayout attribute is inflated and appended, and its search button and field are
 * looked up by id. A locations box with history, favourites and search buttons is also inflated
 * and its buttons found. updateVisbility shows the whole view only in MapMode and hides it
 * otherwise.
 */
package mm.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import mm.android.logic.MapViewMode;
import mm.android.utils.Utils;

import timber.log.Timber;

public class SearchView extends LinearLayout {
    private static final String TAG = Utils.getLogTag(SearchView.class);
    private LayoutInflater mLayoutInflater;
    private View searchHeader;
    private View mSearchBox;
    private View mHistoryBtn;
    private View mFavBtn;
    private View mFindBtn;
    private boolean isExpanded = false;
    private ImageView mSearchBtn;
    private TextView mSearchField;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SearchView(Context context) {
        this(context, null);
    }

    /**
     * Runs from both constructors; with no attributes only the locations box is built, and the
     * header fields stay null.
     */
    private void init(AttributeSet attrs) {
        mLayoutInflater = LayoutInflater.from(getContext());
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SearchView, 0, 0);
            // Reads the header layout (attr searchHeaderLayout of the SearchView styleable); 0 means
            // no header.
            inflateHeaderView(a.getResourceId(R.styleable.SearchView_searchHeaderLayout, 0));
            a.recycle();
        }

        // Inflated with no parent and without attaching, so the box is built here but does not
        // become a child of this layout.
        mSearchBox = mLayoutInflater.inflate(R.layout.locations_box, null, false);
        mHistoryBtn = ButterKnife.findById(mSearchBox, R.id.history_list_btn);
        mFavBtn = ButterKnife.findById(mSearchBox, R.id.favorites_list_btn);
        mFindBtn = ButterKnife.findById(mSearchBox, R.id.search_list_btn);

    }

    public void inflateHeaderView(int headerLayoutId) {
        //Inflate from layout Id
        if (headerLayoutId != 0) {
            // Each call with a non-zero id appends another header and rebinds mSearchBtn and
            // mSearchField to the newest one.
            searchHeader = mLayoutInflater.inflate(headerLayoutId, null, false);
            addView(searchHeader);
            mSearchBtn = ButterKnife.findById(searchHeader, R.id.search_btn);
            mSearchField = ButterKnife.findById(searchHeader, R.id.search_field);
        }
    }

    /**
     * Visible only when b is true and mode is MapMode; any other mode, or b false, sets GONE, so
     * the view also gives up its layout space. With b true, a null mode throws
     * NullPointerException at the switch.
     */
    public void updateVisbility(boolean b, MapViewMode mode) {

        Timber.d("updateVisbility: " + b + " " + mode );
        if (b) {
            switch (mode) {
                case MapMode:
                    show();
                    break;
                default:
                    hide();
                    break;
            }
        } else {
            hide();
        }
    }
    private void show() {
        this.setVisibility(View.VISIBLE);
    }

    private void hide() {
        this.setVisibility(View.GONE);
    }
}
