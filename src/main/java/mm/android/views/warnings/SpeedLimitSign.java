/*
 * Inflates a speed limit sign into this layout and binds its text view; setSpeedLimit updates the
 * number and drives the view's selected and pressed states.
 */
package mm.android.views.warnings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

public class SpeedLimitSign extends RelativeLayout {

    @BindView(R.id.speed_limit_sign) TextView sign;

    public SpeedLimitSign(Context context) {
        this(context, null);
    }

    public SpeedLimitSign(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupLayout();
    }

    private void setupLayout() {
        LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inf.inflate(R.layout.speed_sign_layout, null);

        addView(view);
        ButterKnife.bind(this);
    }

    public void setSpeedLimit(int speedLimit, boolean isSpeeding) {
        // A limit of 0 keeps the last shown number and marks it selected if there is one, leaving
        // pressed untouched; a non-zero limit replaces the text, clears selected and sets pressed
        // from isSpeeding.
        String newSpeedLimit = speedLimit == 0 ? sign.getText().toString() : String.valueOf(speedLimit);
        sign.setText(newSpeedLimit);

        if (speedLimit == 0) {
            if (!sign.getText().toString().isEmpty()) {
                sign.setSelected(true);
            }
        } else {
            sign.setSelected(false);
            sign.setPressed(isSpeeding);
        }

    }
}
