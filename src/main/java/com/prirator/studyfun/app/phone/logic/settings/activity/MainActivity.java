package com.prirator.studyfun.app.phone.logic.settings.activity;

import android.os.Bundle;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.settings.fragment.HomeFragment;

/**
 * The settings screen: hosts HomeFragment, which pushes the other settings fragments on the back
 * stack.
 */
public class MainActivity extends LayoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores HomeFragment itself, and adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment()).commit();
		}
	}
}
