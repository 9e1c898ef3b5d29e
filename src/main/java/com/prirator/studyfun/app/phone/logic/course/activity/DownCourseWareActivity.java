/*
 * Starts a download through DownloadService as soon as the screen is created and shows the
 * completed size that the service reports back by broadcast. The receiver is registered in
 * onCreate and removed in onDestroy, so progress updates reach the text view only while this
 * activity exists. Tapping the image sends a second request for the same file, this time with the
 * flag "setState".
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.download.constant.DownloadConstant;
import com.prirator.download.service.DownloadService;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.BaseActivity;

/**
 * 下载课件
 * 
 */
public class DownCourseWareActivity extends Activity implements View.OnClickListener {

    
    private ImageView test_iv;
    private TextView test_text;
    /**
     * Listens only for the download update action; the completeSize extra defaults to 0 when
     * absent and is shown as a plain number, e.g. 2048 becomes "2048".
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadConstant.LocalActivityConstant.update_action)) {
                int completeSize = intent.getIntExtra("completeSize", 0);
                test_text.setText(completeSize + "");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_download);
        BaseActivity.setLocale();

        // The views are looked up before registerReceivers runs, so a broadcast arriving right
        // after registration already finds test_text set.
        test_text = (TextView) findViewById(R.id.test_text);
        test_iv = (ImageView) findViewById(R.id.test_iv);
        test_iv.setOnClickListener(this);
        registerReceivers();
        // The service tells requests apart by the "flag" extra; this one sends "test" together
        // with the file path.
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("filename", "download?fileid=b1088fb0-a8da-4d14-885e-50f195ff5d43");
        intent.putExtra("flag", "test");
        startService(intent);

    }

    /**
     * 在onCreate中监听，使用intentfilter
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadConstant.LocalActivityConstant.update_action);
        registerReceiver(this.mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.test_iv:
            Intent intent = new Intent();
            intent.setClass(this, DownloadService.class);
            intent.putExtra("filename", "download?fileid=b1088fb0-a8da-4d14-885e-50f195ff5d43");
            intent.putExtra("flag", "setState");
            startService(intent);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving the receiver registered would keep it
        // alive past the activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
