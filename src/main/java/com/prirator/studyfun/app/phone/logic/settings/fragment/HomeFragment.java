/*
 * Settings home screen: routes taps to sub-screens, a contact call or logout, and stores the push
 * toggle in shared preferences. Profile, reset-password and about screens are each added over this
 * fragment in R.id.container, with this fragment hidden and the transaction on the back stack, so
 * their back handling returns here. Back on this screen finishes the whole activity. All buttons
 * share one listener with a one-second debounce; the toggle has its own listener, attached only
 * after its saved state is restored.
 */
package com.prirator.studyfun.app.phone.logic.settings.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirator.studyfun.Configuration;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.ui.CustomAlertDialog;
import com.prirator.studyfun.util.DefaultSharedPreferences;
import com.prirator.support.app.App;

public class HomeFragment extends Fragment {

    private RelativeLayout rlBack;
    private Button btnActionBar;
    private TextView tvActionBar;

    private Button btnProfile;
    private Button btnResetPassword;
    private Button btnAboutUs;
    private Button btnContactUs;
    private Button btnLogout;
    private ToggleButton btnPushSwitch;
    /**
     * Updated only when a click is accepted, unlike the listener in AboutFragment.
     */
    private long lastClickTime;

    private View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Accepted at 0 ms, a tap at 500 ms is dropped without touching lastClickTime, and a
            // tap at 1100 ms runs.
            if (System.currentTimeMillis() - lastClickTime > 1000) {

                switch (v.getId()) {
                case R.id.rl_title_back: {
                    // Back here closes the activity rather than popping a fragment.
                    getActivity().finish();
                }
                    break;
                case R.id.tv_fragment_settings_home_profile: {
                    onTVEditProfile();
                }
                    break;
                case R.id.tv_fragment_settings_home_resetpassword: {
                    onTVResetPassword();
                }
                    break;
                case R.id.tv_fragment_settings_home_aboutus: {
                    onTVAboutUs();
                }
                    break;

                case R.id.tv_fragment_settings_home_contactus: {
                    onTVCallUs();
                }
                    break;

                case R.id.tv_fragment_settings_home_logout: {
                    onBtnLogout();
                }
                    break;
                }
                lastClickTime = System.currentTimeMillis();
            }
        }

    };

    private CompoundButton.OnCheckedChangeListener tbCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onTBPushCheckedChange(isChecked);
        }
    };

    private void onTVEditProfile() {
        // The four animations are enter, exit, and the pop-enter and pop-exit used when the back
        // stack is popped; the tag lets the profile page be looked up later by name.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .add(R.id.container, new ProfileFragment(), "ProfileFragment").hide(this).addToBackStack(null).commit();
    }

    private void onTVResetPassword() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .add(R.id.container, new ResetPasswordFragment()).hide(this).addToBackStack(null).commit();
    }

    private void onTVAboutUs() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .add(R.id.container, new AboutFragment()).hide(this).addToBackStack(null).commit();
    }

    private void onBtnLogout() {
        CustomAlertDialog alert = new CustomAlertDialog.Builder(getActivity()).setMessage(R.string.fragment_settings_home_login_out_confirm)
                .setPositiveButton(R.string.click_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm the order is: dismiss the dialog, finish the activity, then
                        // log out the current account.
                        dialog.dismiss();

                        getActivity().finish();

                        Account.current.logout();
                    }
                }).setNegativeButton(R.string.click_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        alert.show();
    }

    private void onTVCallUs() {
        CustomAlertDialog alert = new CustomAlertDialog.Builder(getActivity()).setMessage(R.string.fragment_settings_home_callus)
                .setPositiveButton(R.string.click_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Dials the service number Configuration picks for the current locale.
                        App.makeCall(getActivity(), Configuration.getServicePhoneWithLocale());
                    }
                }).setNegativeButton(R.string.click_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        alert.show();
    }

    private void onTBPushCheckedChange(boolean isChecked) {
        // Each toggle writes straight through to preferences under PUSH_SWITCH_KEY.
        DefaultSharedPreferences.getInstance().putBoolean(Account.PUSH_SWITCH_KEY, isChecked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_home, container, false);

        rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_title_back);
        rlBack.setOnClickListener(btnListener);

        btnActionBar = (Button) rootView.findViewById(R.id.btn_title_button3);
        // The title bar's extra button has no use on this screen.
        btnActionBar.setVisibility(View.GONE);

        tvActionBar = (TextView) rootView.findViewById(R.id.tv_title_name);
        tvActionBar.setText(R.string.fragment_settings_home);

        btnProfile = (Button) rootView.findViewById(R.id.tv_fragment_settings_home_profile);
        btnProfile.setOnClickListener(btnListener);

        btnResetPassword = (Button) rootView.findViewById(R.id.tv_fragment_settings_home_resetpassword);
        btnResetPassword.setOnClickListener(btnListener);

        btnAboutUs = (Button) rootView.findViewById(R.id.tv_fragment_settings_home_aboutus);
        btnAboutUs.setOnClickListener(btnListener);

        btnContactUs = (Button) rootView.findViewById(R.id.tv_fragment_settings_home_contactus);
        btnContactUs.setOnClickListener(btnListener);

        btnLogout = (Button) rootView.findViewById(R.id.tv_fragment_settings_home_logout);
        btnLogout.setOnClickListener(btnListener);

        btnPushSwitch = (ToggleButton) rootView.findViewById(R.id.tb_fragment_settings_home_push);
        // A missing key reads as off. The stored state is applied before the listener is attached,
        // so restoring it doesn't trigger a redundant write.
        btnPushSwitch.setChecked(DefaultSharedPreferences.getInstance().getBoolean(Account.PUSH_SWITCH_KEY, false));
        btnPushSwitch.setOnCheckedChangeListener(tbCheckedChangeListener);

        return rootView;
    }

}
