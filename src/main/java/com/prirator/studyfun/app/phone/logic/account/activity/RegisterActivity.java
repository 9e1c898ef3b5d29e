/*
 * Hosts the registration fragments in R.id.container and starts the flow with the code-input
 * fragment. The tag constants name the fragments so they can be found through the fragment
 * manager. A back press goes to the security-verification fragment when that fragment is present;
 * otherwise the activity's default back behavior runs.
 */
package com.prirator.studyfun.app.phone.logic.account.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.BaseActivity;
import com.prirator.studyfun.app.phone.logic.account.fragment.RegistrationCodeInputFragment;
import com.prirator.studyfun.app.phone.logic.account.fragment.RegistrationSecurityVerificationFragment;

public class RegisterActivity extends BaseActivity {

	public static final String FRAGMENT_CODE_INPUT_TAG = "RegistrationCodeInputFragment";
	public static final String FRAGMENT_INFO_INPUT_TAG = "RegistrationInfoInputFragment";
	public static final String FRAGMENT_SECURITY_VERIFICATION_TAG = "RegistrationSecurityVerificationFragment";

	private FragmentManager mFragmentManager = getSupportFragmentManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Only on a fresh start: on recreation the fragment manager restores the existing
		// fragments, and adding another would stack a duplicate.
		if (savedInstanceState == null)
			mFragmentManager
					.beginTransaction()
					.add(R.id.container,
							RegistrationCodeInputFragment.newInstance(),
							FRAGMENT_CODE_INPUT_TAG).commit();
	}

	@Override
	public void onBackPressed() {
		// Found by tag, so the cast below assumes that this tag is used only for a
		// RegistrationSecurityVerificationFragment.
		Fragment fragment = mFragmentManager
				.findFragmentByTag(FRAGMENT_SECURITY_VERIFICATION_TAG);
		// When the fragment is present it handles back itself and the activity is not finished by
		// this press.
		if (fragment != null) {
			((RegistrationSecurityVerificationFragment) fragment).onBackPressedFragment();
		} else {
			super.onBackPressed();
		}
	}

}
