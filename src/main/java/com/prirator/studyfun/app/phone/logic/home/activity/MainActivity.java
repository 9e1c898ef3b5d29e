/*
 * Hosts the home screen and swaps a welcome, splash or home page fragment into the single
 * container, keyed by the two tags. onCreate picks the first fragment from a stored first-run
 * counter and from whether a notification launched the app with an active account, then subscribes
 * action to the account's login state. Each login event re-subscribes and either puts the home
 * page in place or sets logoutFlag, which onStart later turns into a swap from home back to
 * splash. While the welcome page shows, the gesture detector receives the activity's touches until
 * a login clears it.
 */
package com.prirator.studyfun.app.phone.logic.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prirator.studyfun.Configuration;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.StudyfunApp;
import com.prirator.studyfun.app.phone.logic.home.fragment.HomePageFragment;
import com.prirator.studyfun.app.phone.logic.home.fragment.SplashScreenFragment;
import com.prirator.studyfun.app.phone.logic.home.fragment.WelcomeFragment;
import com.prirator.studyfun.util.CommonService;
import com.prirator.studyfun.util.DefaultSharedPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

public class MainActivity extends LayoutActivity {
    private static final String FRAGMENT_HOME_TAG = "home";
    private static final String FRAGMENT_SPLASH_SCREEN_TAG = "splash_screen";

    private FragmentManager mFragmentManager = getSupportFragmentManager();
    /**
     * Set only when onCreate adds a WelcomeFragment; onTouchEvent forwards to it, and a login sets
     * it back to null.
     */
    private GestureDetector detector;

    /**
     * Current subscription to the account observable; replaced on each login event and released in
     * onDestroy.
     */
    private Subscription subscription;

    //退出帐号标志
    private boolean logoutFlag = false;
    //update ui when login success
    private Action1<Boolean> action = new Action1<Boolean>() {
        @Override
        public void call(Boolean loggedIn) {
            // The first subscription may be throttled; dropping it and subscribing again without
            // throttling lets later login changes reach this action at once.
            subscription.unsubscribe();
            subscription = Account.current.toObservable().subscribe(action);

            //登录成功
            if (loggedIn) {
                logoutFlag = false; // an earlier logout (failed auto-login) must not drop the home page
                detector=null;
                //logout->login, 远程切换界面
                Fragment fragment=mFragmentManager.findFragmentByTag(FRAGMENT_SPLASH_SCREEN_TAG);
                // Coming from splash or welcome, that fragment is removed and the home page added
                // in one transaction. commitAllowingStateLoss lets this run even when the event
                // arrives after the activity saved its state.
                if(fragment!=null) {
                    mFragmentManager.beginTransaction().remove(fragment).add(R.id.container, HomePageFragment.newInstance(), FRAGMENT_HOME_TAG).commitAllowingStateLoss();
                }else{
                    // replace: a home page still attached from before a logout gives way to the new one
                    mFragmentManager.beginTransaction().replace(R.id.container, HomePageFragment.newInstance(), FRAGMENT_HOME_TAG).commitAllowingStateLoss();
                }
            }else{
                //登出
                logoutFlag= true;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);
        DefaultSharedPreferences spm = DefaultSharedPreferences.getInstance();

        // The else branch writes 1 under this key, so a present key with a value of at least 1
        // means the welcome page was shown before; the default 1 never applies, since the first
        // check excludes a missing key.
        if (spm.isKeyExist(Configuration.getAppKeyWithLocale()) && spm.getInt(Configuration.getAppKeyWithLocale(), 1) >= 1) {
            // A notification launch with an active account skips the splash and goes straight to
            // the home page, unless one was already restored.
            if(getIntent().hasExtra("NOTIFICATION_ID")&& Account.current.isActive()){
                // 推送处理, 启动程序, 直接跳转到首页
                Fragment fragment=this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_HOME_TAG);
                if(fragment==null) {
                    this.getSupportFragmentManager().beginTransaction().add(R.id.container, HomePageFragment.newInstance(), FRAGMENT_HOME_TAG).commit();
                }
            } else {
                Fragment fragment=this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_SPLASH_SCREEN_TAG);
                // A home page restored after recreation stays; no splash goes over it.
                if (fragment == null && this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_HOME_TAG) == null) {
                    this.getSupportFragmentManager().beginTransaction().add(R.id.container, new SplashScreenFragment(), FRAGMENT_SPLASH_SCREEN_TAG).commit();
                }
            }
        } else {
            // First run: the welcome page is added under the splash tag, so a later login removes
            // it the same way as a splash.
            Fragment fragment=this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_SPLASH_SCREEN_TAG);
            if (fragment == null) {
                fragment=new WelcomeFragment();
                // The WelcomeFragment serves as the gesture listener, so it must implement
                // GestureDetector's listener interface for this cast to hold.
                detector = new GestureDetector(this, (WelcomeFragment)fragment);
                this.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, FRAGMENT_SPLASH_SCREEN_TAG).commit();
            }
            // Marks the welcome page as shown, so the next launch takes the splash or notification
            // path.
            spm.putInt(Configuration.getAppKeyWithLocale(), 1);
        }

        // Without a stored account key every login change reaches action at once; with one, events
        // are throttled so action sees only a value followed by 3 seconds without a newer one,
        // e.g. a burst of changes during automatic login collapses to its last value.
        if(!spm.isKeyExist(Account.KEY)) {
            subscription = Account.current.toObservable()
                .subscribe(action);
        }else{
            subscription = Account.current.toObservable()
                .throttleWithTimeout(3l, TimeUnit.SECONDS)
                .subscribe(action);
        }

        StudyfunApp.current().startPushNotificationService();
        CommonService.checkUpdate(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("MainActivity","onNewIntent");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Fragment homeFragment=mFragmentManager.findFragmentByTag(FRAGMENT_HOME_TAG);
        // Performs the logout swap recorded by action: the home page gives way to a new splash and
        // the flag is cleared. Without a home page the flag stays set.
        if(logoutFlag&&homeFragment!=null){
            mFragmentManager.beginTransaction().remove(homeFragment).add(R.id.container, new SplashScreenFragment(), FRAGMENT_SPLASH_SCREEN_TAG).commit();
            logoutFlag=false;
        }
    }


    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The cast assumes the fragment under the home tag is a HomePageFragment.
            HomePageFragment fragment=(HomePageFragment)mFragmentManager.findFragmentByTag(FRAGMENT_HOME_TAG);
            // While the home page reports a day course page, the back key is consumed here and
            // nothing else happens.
            if(fragment!=null&&fragment.hasDayCoursePage()){
                //Has Day Course Page,return
                return true;
            }
            int index=mFragmentManager.getBackStackEntryCount();
            // With an empty back stack, back goes to the double-press exit handling instead of the
            // default, which would finish the activity; otherwise it falls through to the default
            // handling.
            if(index==0){
                CommonService.doubleBackKeyToFinishActivity(this, null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches go to the detector only while the welcome page's detector exists; its result
        // decides whether the event counts as consumed.
        if(detector != null)
        {
            return detector.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }
}
