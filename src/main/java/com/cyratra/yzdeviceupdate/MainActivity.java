/*
 * Shows the main screen and forwards its two actions, checking for an update and starting one, to
 * the shared UpdateManager instance that onCreate fetches.
 */
package com.cyratra.yzdeviceupdate;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyratra.yzdeviceupdate.update.IUpdate;
import com.cyratra.yzdeviceupdate.update.UpdateManager;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getName();

    private TextView tv_desc;
    private TextView tv_download_progress;

    private IUpdate update = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_desc = findViewById(R.id.tv_desc);
        tv_download_progress = findViewById(R.id.tv_download_progress);

        update = UpdateManager.getInstance();
    }

    /**
     * Public and taking a View, so it can be bound as a click handler from the layout; it relies
     * on onCreate having already set update.
     */
    public void startUpdate(View view) {
        update.startUpdate();
    }

    public void checkUpdate(View view) {
        update.checkUpdate();
    }
}
