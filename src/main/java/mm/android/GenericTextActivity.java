/*
 * Shows the string extra under TEXT_MSG in a scrollable text view. The launching intent must carry
 * extras, because getExtras is used without a null check.
 */
package mm.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.brimedor.mapamap.R;

public class GenericTextActivity extends Activity {

    public static final String TEXT_MSG = "msg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_text_view);

        TextView helloText = (TextView) findViewById(R.id.text_msg);
        helloText.setText(getIntent().getExtras().getString(TEXT_MSG));
        helloText.setMovementMethod(new ScrollingMovementMethod());
    }
}
