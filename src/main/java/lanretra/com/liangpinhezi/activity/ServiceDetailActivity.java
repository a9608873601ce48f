/*
 * Shows a full-screen list of text rows taken from the launching intent's "information" string
 * array, one inflated service_item row per string, in order. The activity closes when the close
 * view is clicked or when a touch reaches the activity without being handled by a view.
 */
package lanretra.com.liangpinhezi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.util.DensityUtilKt;

public class ServiceDetailActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_detail);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.pop_layout).setOnClickListener(this);
        // With no extra the container stays empty, and an empty array adds no rows either.
        String[] information = getIntent().getStringArrayExtra("information");
        if (information != null) {
            int dp10 = DensityUtilKt.dp2px(this,10);
            ViewGroup layout = (ViewGroup) findViewById(R.id.container);
            for (String anInformation : information) {
                ViewGroup group = (ViewGroup) getLayoutInflater().inflate(R.layout.service_item, null);
                // Inflating with a null root drops the row's own layout params, so each row is
                // given full width and a fixed height of 80dp here (dp10 * 8).
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp10 * 8);
                group.setLayoutParams(params);
                TextView text = (TextView) group.findViewById(R.id.text);
                text.setText(anInformation);
                layout.addView(group);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start forces the window to fill the screen, whatever size its theme or layout would
        // give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event that reaches the activity closes it at once, including the first
        // ACTION_DOWN.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
        }
    }
}
