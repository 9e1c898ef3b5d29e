/*
 * Base settings screen that installs the shared settings layout, makes its error overlay swallow
 * touches while visible, and keeps a connectivity receiver registered from onCreate until
 * onDestroy.
 */
package com.prirator.studyfun.app.phone.logic.settings.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.BaseActivity;
import com.prirator.support.net.Connectivities;

public abstract class LayoutActivity extends BaseActivity {

    private RelativeLayout layout_error;

    /**
     * Lets subclasses show or hide the overlay; its touch blocking follows that visibility.
     */
    protected RelativeLayout getErrorLayout() {
        return layout_error;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.activity_settings_layout);

        layout_error = (RelativeLayout) findViewById(R.id.container_error);

        layout_error.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                // Returning true while visible consumes the touch so views under the overlay don't
                // get it; when hidden, touches pass through.
                if (layout_error.getVisibility() == View.VISIBLE) {
                    result = true;
                } else {
                    result = false;
                }

                return result;
            }
        });


        Connectivities.registerReceiver(this, connectivities);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same instance registered in onCreate, pairing each registration with one
        // removal.
        Connectivities.unregisterReceiver(this, connectivities);

        super.onDestroy();
    }
    
    /**
     * Built when the activity object is constructed, so it already exists when onCreate registers
     * it.
     */
    private final Connectivities.ConnectivityChangeReceiver connectivities = new Connectivities.ConnectivityChangeReceiver() {

        @Override
        protected void onDisconnected() {

        }
        
        @Override
        protected void onConnected() {

        }

    };

}
