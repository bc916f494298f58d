/*
 * Alert dialog built on its own inflated layout, with an optional title, a scrollable message, up
 * to two buttons and an optional checkbox whose state is saved to shared preferences. The
 * convenience constructors resolve resource ids to strings and all end in the main constructor,
 * which builds the views before filling in the text. Both setButton overloads map BUTTON_NEGATIVE
 * to one button and any other value to the other, and each click dismisses the dialog. show and
 * dismiss report the dialog's visibility to ApiReceiver.
 */
package mm.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brimedor.mapamap.R;

import mm.android.helper.ApiReceiver;
import mm.android.utils.Utils;

public class MapaMapAlertDialog extends AlertDialog
        implements CheckBox.OnCheckedChangeListener {

    private ViewGroup mRoot;

    private TextView titleLabel;

    private TextView content;
    private Button btnPositive;
    private Button btnNegative;
    private CheckBox checkBox;
    
    private Context mContext;
    
    private String mTitle = null, mMsg = null, mPrefName;

    public MapaMapAlertDialog(Context context, String title, String msg,
                              boolean cancelable) {
        super(context);
        // Must come before any content is set, because window features can't be requested later;
        // the layout's own title label takes the place of the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTitle = title;
        mMsg = msg;
        // initLayout has to run before createDialog, which writes into the views that initLayout
        // finds.
        initLayout();
        createDialog();
        setCancelable(cancelable);
    }

    public MapaMapAlertDialog(Context context, int message_resource_id,
                              boolean cancelable) {
        // Constructors without a title pass "", which setTitle treats like null, so the title
        // label is hidden.
        this(context, "", context.getResources().getString(
                message_resource_id), cancelable);
    }
    
    public MapaMapAlertDialog(Context context, String message,
            boolean cancelable) {
		this(context, "", message, cancelable);
	}

    public MapaMapAlertDialog(Context context, String title,
                              int message_resource_id, boolean cancelable) {
        this(context, title, context.getResources().getString(
                message_resource_id), cancelable);
    }

    public MapaMapAlertDialog(Context context, int title_resource_id,
                              int message_resource_id, boolean cancelable) {
        this(context, context.getResources().getString(title_resource_id),
                context.getResources().getString(message_resource_id),
                cancelable);
    }

    public MapaMapAlertDialog(Context context, int title_resource_id,
                              String message, boolean cancelable) {
        this(context, context.getResources().getString(title_resource_id), 
                message, cancelable);
    }


    /**
     * Add views and styles.
     */
    private void initLayout() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then handed to setView below.
        mRoot = (ViewGroup) li.inflate(R.layout.mapamap_dialog, null);
        titleLabel = (TextView) mRoot.findViewById(androidx.loader.R.id.title);
        
        // Make text in "contentArea" scrollable
        content = (TextView) mRoot.findViewById(R.id.dialog_message);
        content.setMovementMethod(new ScrollingMovementMethod());

        checkBox = (CheckBox) mRoot.findViewById(androidx.appcompat.R.id.checkbox);
        btnPositive = (Button) mRoot
            .findViewById(R.id.btn_positive);
        // The positive button stays hidden until setButton is called for it; the negative button
        // keeps its layout visibility and by default only dismisses the dialog.
        btnPositive.setVisibility(View.GONE);
        btnNegative = (Button) mRoot
            .findViewById(R.id.btn_negative);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Zero spacing on every side, so the custom layout fills the dialog.
        setView(mRoot, 0, 0, 0, 0);
    }

    /**
     * Set Text and Methods for dialog.
     */
    private void createDialog( ) {
        setTitle();
        content.setText(mMsg);
    }

    private void setTitle() {
        if (mTitle != null && !mTitle.isEmpty()) {
            titleLabel.setText(mTitle);
            titleLabel.setVisibility(View.VISIBLE);
        } else {
            titleLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(View view) {
        // New views are inserted just before mRoot's last child; on an empty root the index is -1,
        // which appends.
        mRoot.addView(view, mRoot.getChildCount() - 1);
    }

    /**
     * A null or empty name hides the checkbox and leaves the listener and mPrefName untouched;
     * otherwise the box is shown and each toggle is saved under that name.
     */
    public void enableCheckbox(String prefName) {
        int visibilityFlag =
            prefName != null && !prefName.isEmpty() ?
                View.VISIBLE : View.GONE;

        checkBox.setVisibility(visibilityFlag);
        if (visibilityFlag == View.VISIBLE) {
            mPrefName = prefName;
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void setButton(int whichButton, CharSequence text,
                          final Message msg) {
        // Any value other than BUTTON_NEGATIVE, including BUTTON_NEUTRAL, configures the positive
        // button.
        if (BUTTON_NEGATIVE == whichButton) {
            btnNegative.setText(text);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msg != null) {
                        // A copy is sent because sendToTarget hands the message off to be recycled
                        // after dispatch, so the stored original stays usable for later clicks.
                        Message.obtain(msg).sendToTarget();
                    }
                    // This is the overridden dismiss, so the ApiReceiver flag is cleared on every
                    // button click.
                    dismiss();
                }
            });
        } else {
            btnPositive.setText(text);
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msg != null) {
                        Message.obtain(msg).sendToTarget();
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * Uses the same button mapping as the Message overload, but calls the listener directly before
     * dismissing.
     */
    public void setButton(int whichButton, CharSequence text,
                          final View.OnClickListener listener) {
        if (BUTTON_NEGATIVE == whichButton) {
            btnNegative.setText(text);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    dismiss();
                }
            });
        } else {
            btnPositive.setText(text);
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor =
            Utils.getSharedPrefs(getContext()).edit();

        // The listener is only registered by enableCheckbox with a non-empty name, so mPrefName is
        // set here; commit writes synchronously.
        editor.putBoolean(mPrefName, checkBox.isChecked());
        editor.commit();
    }

    @Override
    public void show() {
        super.show();
        // The flag is set after super.show, so it reflects a dialog that is actually showing.
        ApiReceiver.setDialogShowing(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ApiReceiver.setDialogShowing(false);
    }

    public void centerDialogContent()
    {
        // Only the message text is centred; the title and buttons keep the gravity from the
        // layout.
        content.setGravity(Gravity.CENTER);
    }

}
