/*
 * Shows a three-page welcome flipper whose caption follows the current page, and opens the login
 * dialog either from the login button or by swiping left past the last page. onCreateView loads
 * the three captions into txt and wires the views. onFling then reads the flipper's displayed
 * child index to pick both the caption and the direction, so txt must hold one entry per page in
 * the same order. onBtnLogin fades in layoutLogo behind the dialog and hides it again when the
 * back key closes the dialog.
 */
package com.prirator.studyfun.app.phone.logic.home.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.account.dialog.LoginDialog;

/**
 * 欢迎图像
 *
 */
public class WelcomeFragment extends Fragment implements GestureDetector.OnGestureListener {

    /**
     * Holds the welcome pages; its displayed child index is also used as the index into txt, whose
     * valid range is 0 to 2.
     */
    private ViewFlipper flipper;

    private RelativeLayout layoutLogo;
    private Button btnLogin;
    private TextView tvText;
    /**
     * Captions indexed like the flipper's children; filled in onCreateView before any fling can
     * read them.
     */
    private String[] txt = new String[3];

    private View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_home_login: {
                    onBtnLogin();
                } break;
            }
        }

    };

    /**
     * 登录
     */
    private void onBtnLogin() {
    	// The backdrop is made visible before the dialog opens and fades in over 300 ms, which
    	// overrides whatever duration the animation resource declares.
    	layoutLogo.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeIn.setDuration(300);
        layoutLogo.startAnimation(fadeIn);
    	LoginDialog loginDialog = new LoginDialog();
    	// The back key hides the backdrop and dismisses the dialog here, returning true so the
    	// default back handling doesn't also run; every other key falls through with false.
    	loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
    		@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(KeyEvent.KEYCODE_BACK == keyCode){
					layoutLogo.setVisibility(View.GONE);
					
					
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		loginDialog.show(getFragmentManager(),null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_welcome, container, false);

        txt[0] = getString(R.string.welcome_1);

        txt[1] = getString(R.string.welcome_2);

        txt[2] = getString(R.string.welcome_3);
        
        flipper = (ViewFlipper) rootView.findViewById(R.id.vf);
        layoutLogo = (RelativeLayout)rootView.findViewById(R.id.layout_dialog_bg);
        // Starts hidden; only onBtnLogin shows it.
        layoutLogo.setVisibility(View.GONE);
        
        
        btnLogin = (Button) rootView.findViewById(R.id.btn_home_login);
        btnLogin.setOnClickListener(btnListener);

        tvText = (TextView) rootView.findViewById(R.id.tv);
        // Caption starts at index 0 to match the flipper's first child.
        tvText.setText(txt[0]);

        return rootView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;

        // A horizontal travel over 120 px counts as a swipe. A fling from x=400 to x=250 gives
        // 150, a leftward swipe; 400 to 320 gives 80, so neither branch runs and false is
        // returned.
        if (e1.getX() - e2.getX() > 120) { // 当手指从右往左滑时
            flipper.setInAnimation(getActivity(), R.anim.tip_left_in);
            flipper.setOutAnimation(getActivity(), R.anim.tip_left_out);

            // The caption is set from the next index before showNext so text and page change
            // together; on index 2 a further left swipe opens login instead of moving.
            if (flipper.getDisplayedChild() < 2) {
                tvText.setText(txt[flipper.getDisplayedChild() + 1]);
                flipper.showNext();
            } else {
                onBtnLogin();
            }

            result = true;
        } else if (e1.getX() - e2.getX() < -120) { // 从左往右滑动
            flipper.setInAnimation(getActivity(), R.anim.tip_right_in);
            flipper.setOutAnimation(getActivity(), R.anim.tip_right_out);

            // A right swipe on the first page changes nothing but is still reported as handled.
            if (flipper.getDisplayedChild() > 0) {
                tvText.setText(txt[flipper.getDisplayedChild() - 1]);
                flipper.showPrevious();
            }

            result = true;
        }

        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
