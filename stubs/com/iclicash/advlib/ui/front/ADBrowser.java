// Stand-in for the iclicash (CPC) ad SDK (com.iclicash.advlib.ui.front.ADBrowser): the SDK's page that opens an
// "aiclkdp://" inner link (e.g. the small-amount withdraw task). It shows the link; its "完成任务" button sends the
// SDK's local broadcast com.iclicash.advlib.special_task with status "0" and closes, as the task page does when
// the user finishes the task.
package com.iclicash.advlib.ui.front;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ADBrowser extends Activity {
    public static final String EXTRA_URL = "aiclk_dp_url";
    public static final String ACTION_SPECIAL_TASK = "com.iclicash.advlib.special_task";

    public static Intent getAiclkDpIntent(Context context, String url) {
        Intent intent = new Intent(context, ADBrowser.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView link = new TextView(this);
        link.setText(getIntent().getStringExtra(EXTRA_URL));
        root.addView(link);
        Button done = new Button(this);
        done.setText("完成任务");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent(ACTION_SPECIAL_TASK);
                result.putExtra("status", "0");
                LocalBroadcastManager.getInstance(ADBrowser.this).sendBroadcast(result);
                finish();
            }
        });
        root.addView(done);
        setContentView(root);
    }
}
