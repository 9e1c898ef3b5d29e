/*
 * Gives subclasses the shared title-bar views. The fields stay null until findCommonTitleView
 * runs, and each lookup is cast, so the layout needs all three ids with those widget types.
 */
package com.prirator.studyfun.app.phone.logic;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.studyfun.app.phone.R;

/**
 * Activity with the common title bar: call findCommonTitleView after setContentView.
 */
public class BaseInitActivity extends BaseActivity {
    protected TextView tv_title_name;
    protected RelativeLayout rl_title_back;
    protected Button btn_title_back;

    protected void findCommonTitleView() {
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        rl_title_back = (RelativeLayout) findViewById(R.id.rl_title_back);
        btn_title_back = (Button) findViewById(R.id.btn_title_back);
    }
}
