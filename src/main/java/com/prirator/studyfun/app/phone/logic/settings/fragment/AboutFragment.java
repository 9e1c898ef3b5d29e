/*
 * Settings about screen: shows the app name with its version, pops itself off the back stack,
 * opens the license page, and runs an update check. The check shows a progress dialog, subscribes
 * to CommonService.checkUpdate, and from the first result offers an optional update, a forced
 * update, or a no-update notice. Accepting starts an APK download whose progress dialog is created
 * in beginDownload and then driven by downloading and finishDownload. All clicks go through one
 * listener with a one-second debounce.
 */
package com.prirator.studyfun.app.phone.logic.settings.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.common.mob.update.APKDownloader;
import com.prirator.studyfun.api.ApiException;
import com.prirator.studyfun.api.json.CheckUpdateResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.StudyfunApp;
import com.prirator.studyfun.app.phone.ui.CustomAlertDialog;
import com.prirator.studyfun.util.CommonService;
import com.prirator.studyfun.util.CustomToast;
import com.prirator.studyfun.util.SysManager;
import com.prirator.support.app.App;

import java.util.List;
import java.util.concurrent.TimeoutException;

import rx.Observer;

public class AboutFragment extends Fragment {

    private RelativeLayout rlBack;
    private Button btnActionBar;
    private TextView tvActionBar;

    private TextView tvAppVersion;

    private Button btnVersionUpdate;
    private Button btnAboutUs;
    /**
     * Time of the last click seen, accepted or not; starts at 0 so the first click always passes.
     */
    private long lastClickTime;
    private View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks within 1000 ms of the previous one are dropped, and lastClickTime is
            // refreshed after every click, dropped ones included: taps at 0, 500 and 1200 ms run
            // only the first, because 1200 is just 700 ms after 500.
            if (System.currentTimeMillis() - lastClickTime > 1000) {

                switch (v.getId()) {
                case R.id.rl_title_back: {
                    // Pops this screen, showing again the fragment that was hidden when it was
                    // pushed.
                    getFragmentManager().popBackStack();
                }
                    break;
                case R.id.tv_fragment_settings_about_versionupdate: {
                    onTVVersionUpdate();
                }
                    break;
                case R.id.tv_fragment_settings_about_aboutus: {
                    onTVAboutUs();
                }
                    break;
                }
            }
            lastClickTime = System.currentTimeMillis();
        }

    };

    private void onTVVersionUpdate() { 
    	// The progress dialog stays up until the observable completes or errors; both callbacks
    	// dismiss it.
    	SysManager.getInstance().showProgressDialog(getActivity());
    	CommonService.checkUpdate().subscribe(new Observer<List<CheckUpdateResult>>() {
			
    		@Override
    		public void onCompleted() {
    			SysManager.getInstance().dismissProgressDialog();
    		}
    		
    		@Override
    		public void onError(Throwable e) {
    			
    			// Only a timeout, or an error whose cause is an ApiException, shows the error
    			// toast; any other error just closes the progress dialog.
    			if(e instanceof TimeoutException || e.getCause() instanceof ApiException){
	                CustomToast.createByDefault(App.current(), R.string.common_service_validate_error7);
	            }
    			SysManager.getInstance().dismissProgressDialog();
    		}
    		
    		@Override
    		public void onNext(List<CheckUpdateResult> data) {
    			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());
        		// Only the first result is read; a null entry or one that reports no update falls
        		// to the no-update message.
        		final CheckUpdateResult updateApk = data.get(0);
        		
        		if(updateApk!=null && updateApk.isUpdateOrNot()){ // 有新版本
        			
        			//非强制更新
        			if(updateApk.getMaxType().equals(CheckUpdateResult.UPDATE_ASK)){
        				// With UPDATE_ASK the user gets a cancel button; any other max type is
        				// marked non-cancelable, also on outside touch, and gets no cancel button.
        				builder.setNegativeButton(R.string.click_cancel, new DialogInterface.OnClickListener() {  
        		        	
        		            @Override  
        		            public void onClick(DialogInterface dialog, int which) {  
        		                dialog.dismiss();  
        		            }
        		        });
        			} else { //强制更新
        				builder.setCancelable(false)  
        				.setCanceledOnTouchOutside(false);
        			}
        			
        			builder.setTitle(R.string.fragment_settings_about_version_questionupdate)  
	                       .setMessage(updateApk.getRemarksUpdate())
	                       .setPositiveButton(R.string.click_update, new DialogInterface.OnClickListener() {  
	                 
	                           @Override  
	                           public void onClick(DialogInterface dialog, int which) {  
	                        	   // A new downloader per accepted prompt; it takes the expected
	                        	   // length from the result, and the same instance later starts
	                        	   // the install and receives the cancel flag.
	                        	   final APKDownloader download = new APKDownloader();
	                        	   download.setDownloadLength(updateApk.getContentLength());
	                        	   // Callbacks are expected in the order beginDownload,
	                        	   // downloading, finishDownload, since the progress dialog field
	                        	   // is assigned only in beginDownload.
	                        	   download.downloadAPK(updateApk.getUpgradeUrl(), "mnt/sdcard/typ/update/", new APKDownloader.DownloadAPKListener() {
	                        		   // Set in beginDownload and read by the other two callbacks.
	                        		   private ProgressDialog dialog;
	           	 						@Override
	           	 						public void finishDownload(String path) {
	           	 							dialog.dismiss();
	           	 							// The install starts only when a non-empty path comes
	           	 							// back.
	           	 							if(null != path && path.length() > 0)download.startInstallAPKActivity(getActivity(), path);
	           	 						}
	           	 						
	           	 						@Override
	           	 						public void downloading(int progress) {
	           	 							dialog.setProgress(progress);
	           	 						}
	           	 						
	           	 						@Override
	           	 						public void beginDownload(int max) {
	           	 							dialog = download.createDownloadDialog(getActivity(),"APK 下载中");
	           	 							dialog.setMax(max);											
	           	 							dialog.show();
	           	 							
	           	 							dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	           	 								
	           	 								@Override
	           	 								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	           	 									// Back on key down asks the downloader to cancel;
	           	 									// returning false leaves the event unconsumed so the
	           	 									// dialog's own back handling still runs.
	           	 									if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	           	 										download.setCancelDownload(true);
	           	 									}
	           	 									return false;
	           	 								}
	           	 							});	
	           	 						}
	           	 					});
	                        	   	// This is the update prompt's dialog parameter, not the
	                        	   	// progress dialog field, so the prompt closes as soon as the
	                        	   	// download is started.
	                        	   	dialog.dismiss();  
	                           }
	                       });
        		} else {
        			builder.setMessage(R.string.fragment_settings_about_version_noupdate)  
        			   .setPositiveButton(R.string.click_ok, new DialogInterface.OnClickListener() {  
                         
                           @Override  
                           public void onClick(DialogInterface dialog, int which) {  
                               dialog.dismiss();  
                           }  
                       });
        		}
        		// One dialog is built and shown for each result list received.
        		builder.create().show(); 
    		}
		});
    }

    private void onTVAboutUs() {
        // Adds the license page over this one and hides this fragment; the back stack entry lets
        // the license page's popBackStack bring this screen back with the two reverse animations.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .add(R.id.container, new LicenseFragment()).hide(this).addToBackStack(null).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_about, container, false);

        rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_title_back);
        rlBack.setOnClickListener(btnListener);

        btnActionBar = (Button) rootView.findViewById(R.id.btn_title_button3);
        // The title bar's extra button has no use on this screen.
        btnActionBar.setVisibility(View.GONE);

        tvActionBar = (TextView) rootView.findViewById(R.id.tv_title_name);
        tvActionBar.setText(R.string.fragment_settings_about);

        tvAppVersion = (TextView) rootView.findViewById(R.id.tv_app_version_description);
        // Version label is the app name, then " V", then the product version.
        tvAppVersion.setText(getString(R.string.app_name) + " V" + StudyfunApp.getProductVersion());

        btnVersionUpdate = (Button) rootView.findViewById(R.id.tv_fragment_settings_about_versionupdate);
        btnVersionUpdate.setOnClickListener(btnListener);

        btnAboutUs = (Button) rootView.findViewById(R.id.tv_fragment_settings_about_aboutus);
        btnAboutUs.setOnClickListener(btnListener);

        return rootView;
    }

}
