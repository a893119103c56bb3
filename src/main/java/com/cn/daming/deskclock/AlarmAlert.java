/*
 * Activity shown when a reminder fires; it wakes the screen and appears over the keyguard. It
 * displays the label passed in the intent. Its dismiss button cancels the notification whose id
 * equals the alarm id extra, then closes.
 */
package com.cn.daming.deskclock;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldelix.bbt.R;

/**
 * Screen of a ringing alarm, also over the lock screen: shows its label; dismissing it ends the
 * alarm's notification.
 */
public class AlarmAlert extends Activity {
    /** Extra: the label of the alarm. */
    public static final String EXTRA_LABEL = "label";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.alarm_alert);
        ((TextView) findViewById(R.id.alertTitle)).setText(getIntent().getStringExtra(EXTRA_LABEL));
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // AlarmReceiver posts each notification under the alarm's id, so this removes that
                // exact notification. When the extra is missing, the id falls back to -1.
                nm.cancel(getIntent().getIntExtra(Alarms.ALARM_ID, -1));
                finish();
            }
        });
    }
}
