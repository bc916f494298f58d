/*
 * Adapter for a list of in-app offers. Each row is a button labelled with the SKU description of
 * its InAppModel, and a click passes that model to the Listener given to the constructor. The list
 * is kept by reference, not copied, so changes to it appear once the adapter is told to refresh.
 */
package mm.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.brimedor.mapamap.R;

import java.util.ArrayList;

import mm.android.helper.InAppModel;

class InAppAdapter extends BaseAdapter {

    public interface Listener {
        void onItemAction(InAppModel item);
    }

    final Context mCtx;
    final Listener mListener;
    final ArrayList<InAppModel> inApps;

    public InAppAdapter(Context ctx, ArrayList<InAppModel> list, Listener listener) {
        mCtx = ctx;
        inApps = list;
        mListener =listener;
    }

    @Override
    public int getCount() {
        return inApps.size();
    }

    @Override
    public Object getItem(int position) {
        return inApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is never reused.
        View newView = inflater.inflate(R.layout.offer_item, null);

        Button buttonItem = (Button) newView.findViewById(R.id.buttonItem);

        InAppModel item = (InAppModel)getItem(position);

        buttonItem.setText(item.mSkuDetails.getDescription());
        // The model is stored as the button's tag, and the click handler reads it back from there
        // rather than from position.
        buttonItem.setTag(item);
        buttonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppModel in_app = (InAppModel)v.getTag();

                // With a null listener, clicks do nothing.
                if (mListener!=null) {
                    mListener.onItemAction(in_app);
                }
            }
        });


        return newView;
    }


}
