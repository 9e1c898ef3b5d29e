/*
 * Base activity for the home screens: it sets the shared home layout as content, makes the error
 * container swallow touches while it is visible, and keeps a connectivity-change receiver
 * registered from creation until destruction. Subclasses reach the error container through
 * getErrorLayout, which returns null until this onCreate has run.
 */
package com.prirator.studyfun.app.phone.logic.home.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.BaseActivity;
import com.prirator.support.net.Connectivities;

/**
 * Wrap the root layout here.
 */
public abstract class LayoutActivity extends BaseActivity {
    private RelativeLayout layout_error;

    protected RelativeLayout getErrorLayout() {
        return layout_error;
    }

    /**
     * Both callbacks do nothing here. The same instance must be passed to the register call in
     * onCreate and the unregister call in onDestroy, so the two stay paired.
     */
    private final Connectivities.ConnectivityChangeReceiver connectivities = new Connectivities.ConnectivityChangeReceiver() {
        @Override
        protected void onConnected() {
            // Nothing
        }

        @Override
        protected void onDisconnected() {
            // Nothing
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_layout);

        // Forbid click event pass to bottom layout while the error layout is visible.
        layout_error = (RelativeLayout) findViewById(R.id.container_error);
        layout_error.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so views under the error container get no
                // events while it shows; once it is hidden, false lets touches through.
                return layout_error.getVisibility() == View.VISIBLE;
            }
        });

        Connectivities.registerReceiver(this, connectivities);
    }

    @Override
    protected void onDestroy() {
        Connectivities.unregisterReceiver(this, connectivities);
        super.onDestroy();
    }
}
