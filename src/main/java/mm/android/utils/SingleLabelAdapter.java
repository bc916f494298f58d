/*
 * Adapts a list of strings for a spinner-style widget, putting each string into a single text view
 * per row. The closed view and the drop-down rows can use different layouts, and a new row is
 * inflated on every call.
 */
package mm.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.util.Arrays;
import java.util.List;

public class SingleLabelAdapter extends BaseAdapter
{
  private final Context mContext;
  private final List<String> items;
  private final int dropDownViewLayout;
  private final int selectedItemLayout;

  public SingleLabelAdapter(Context context, String[] items, int dropDownViewLayout, int selectedItemLayout)
  {
    // Arrays.asList gives a fixed-size list backed by the given array.
    this(context, Arrays.asList(items), dropDownViewLayout, selectedItemLayout);
  }

  public SingleLabelAdapter(Context context, List<String> items, int dropDownViewLayout, int selectedItemLayout)
  {
    mContext = context;
    this.items = items;
    this.dropDownViewLayout = dropDownViewLayout;
    this.selectedItemLayout = selectedItemLayout;
  }

  @Override
  public int getCount()
  {
    return items == null ? -1 : items.size();
  }

  @Override
  public String getItem(int i)
  {
    return items == null ? null : items.get(i);
  }

  @Override
  public long getItemId(int i)
  {
    // Every row reports the same id, 0.
    return 0;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup)
  {
    LayoutInflater inflater = LayoutInflater.from(mContext);
    // A selectedItemLayout of 0 falls back to the drop-down layout, so whichever layout is used
    // must contain R.id.summary.
    View row = inflater.inflate(selectedItemLayout == 0 ? dropDownViewLayout : selectedItemLayout, null);
    TextView summary = ButterKnife.findById(row, R.id.summary);
    summary.setText(getItem(i));
    return row;
  }

  @Override
  public View getDropDownView(int i, View view, ViewGroup viewGroup)
  {
    LayoutInflater inflater = LayoutInflater.from(mContext);
    // Drop-down rows fill R.id.label instead, so this layout needs a view with that id.
    View row = inflater.inflate(dropDownViewLayout, null);
    TextView label = ButterKnife.findById(row, R.id.label);
    label.setText(getItem(i));
    return row;
  }
}
