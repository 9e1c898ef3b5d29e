/*
 * Asks a remote version service whether a newer build exists and hands every user-visible step to
 * a replaceable UpdateBuilderInterface. checkUpdate sends the product, version, channel and
 * platform as a GET and calls showCheckProgress first. On any reply it calls dismissCheckProgress,
 * then chooses between showNetWorkFail, isNewVersioned and showVersionDialog. analysisResult turns
 * the reply body into a CheckResult, and null means the body could not be read. The isInBackGround
 * flag reaches each callback unchanged, so a builder can stay silent for background checks.
 */
package com.prirator.common.mob.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.prirator.common.http.FocusClient;
import com.prirator.common.http.RequestParams;
import com.prirator.common.mob.BaseInfoParams;
import com.prirator.common.mob.BaseStringHttpResponseHandler;
import com.prirator.common.mob.DisposeDataListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类   名   称： UpdateManager<br/>
 * 类   描   述：  检测更新管理类<br/>
 */
public class UpdateManager {
    Context context;
    /**
     * Read each time a callback fires, so a builder swapped in while a check is pending receives
     * that check's remaining callbacks.
     */
    UpdateBuilderInterface updateBuilder;

    public UpdateManager(Context context) {
        // Must be set before the next line, because the default UpdateBuilder creates its
        // ProgressDialog from this context while it is being constructed.
        this.context = context;
        updateBuilder = new UpdateBuilder();
    }

    public UpdateBuilderInterface getUpdateBuilder() {
        return updateBuilder;
    }

    public void setUpdateBuilder(UpdateBuilderInterface updateBuilder) {
        this.updateBuilder = updateBuilder;
    }

    /**
     * 检测更新
     */
    public void checkUpdate(BaseInfoParams params, final boolean isInBackGround) {

        RequestParams rparams = new RequestParams();
        rparams.add("productName", params.getProductName());
        rparams.add("version", params.getProductVersion());
        rparams.add("channelName", params.getProductChannel());
        rparams.add("platName", params.getPlatformName());
        // Called before the request is sent, and both response paths call dismissCheckProgress, so
        // show and dismiss stay paired.
        updateBuilder.showCheckProgress(isInBackGround);
        FocusClient.get("http://update.example/base/product/checkVersion", rparams, new BaseStringHttpResponseHandler(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                updateBuilder.dismissCheckProgress(isInBackGround);
                try {
                    // analysisResult catches its own parse errors, so the catch below only sees a
                    // null response object or an exception from a builder callback; both are
                    // reported as a network failure.
                    CheckResult result = analysisResult(responseObj.toString());
                    // Null means the body was not a JSON array with a readable first object, and
                    // the user sees this the same way as a failed request.
                    if (result == null) {
                        updateBuilder.showNetWorkFail(isInBackGround);
                    } else {
                        if (!result.isUpdateOrNot()) {
                            updateBuilder.isNewVersioned(isInBackGround);
                        } else {
                            // 版本有更新
                            updateBuilder.showVersionDialog(result, isInBackGround);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateBuilder.showNetWorkFail(isInBackGround);
                }
            }

            @Override
            public void onFailure(Object failedReason) {
                updateBuilder.dismissCheckProgress(isInBackGround);
                updateBuilder.showNetWorkFail(isInBackGround);
            }
        }));
    }

    /**
     * 功能描述：解析检查更新返回的json数据
     *
     * @param result result
     * @return CheckResult
     */
    public CheckResult analysisResult(String result) {
        // Expects a JSON array and reads only its first element. An empty array, bad JSON, a
        // missing field or a non-numeric contentLength all make the method return null.
        CheckResult checkResult;
        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject object = jsonArray.getJSONObject(0);
            checkResult = new CheckResult();
            // A first object without updateOrNot gives a non-null result that reports no update,
            // so the caller shows the up-to-date message.
            if (!object.has("updateOrNot")) {
                checkResult.setUpdateOrNot(false);
                return checkResult;
            }
            // Only the string "true" counts as an update. Any other value, including a JSON
            // boolean, leaves updateOrNot false and skips the remaining fields.
            checkResult.setUpdateOrNot("true".equals(object.get("updateOrNot")));
            if (checkResult.isUpdateOrNot()) {
                checkResult.setMaxType(object.getString("maxType"));
                checkResult.setRemarksUpdata(object.getString("remarksUpdate"));
                checkResult.setUpgradeUrl(object.getString("upgradeUrl"));
                // contentLength arrives as a string; for example "2048" gives an APK size of 2048,
                // which is later passed to the downloader as the expected length.
                checkResult.setApkSize(Integer.parseInt(object.getString("contentLength")));
            }
        } catch (Exception e) {
            checkResult = null;
        }
        return checkResult;
    }

    /**
     * Every callback gets the background flag, so an implementation can decide on each call
     * whether to show anything.
     */
    public interface UpdateBuilderInterface {
        void showCheckProgress(boolean isInBackGround);

        void dismissCheckProgress(boolean isInBackGround);

        void showNetWorkFail(boolean isInBackGround);

        void isNewVersioned(boolean isInBackGround);

        void showVersionDialog(CheckResult result, boolean isInBackGround);

    }

    public class UpdateBuilder implements UpdateBuilderInterface {

        /**
         * Created once, when the builder is instantiated, and reused for every check.
         */
        ProgressDialog progressDialog = createProgressDialog();

        @Override
        public final void showCheckProgress(boolean isInback) {
            // Background checks show no progress, failure or up-to-date feedback.
            if (!isInback) {
                progressDialog.show();
            }
        }

        @Override
        public final void dismissCheckProgress(boolean isInback) {
            if (!isInback) {
                progressDialog.dismiss();
            }
        }

        @Override
        public final void showNetWorkFail(boolean isInback) {
            if (!isInback) {
                Toast.makeText(context, "check update failed !", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public final void isNewVersioned(boolean isInback) {
            if (!isInback) {
                Toast.makeText(context, "You’re up to date.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void showVersionDialog(final CheckResult result, boolean isInback) {
            // Shown whether or not the check runs in the background, because isInback is not read
            // here.
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("Update to the latest version?");
            alert.setMessage(result.getRemarksUpdata());
            alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final APKDownloader download = new APKDownloader();
                    download.setDownloadLength(result.getApkSize());
                    download.downloadAPK(result.getUpgradeUrl(), "mnt/sdcard/typ/update/",
                            new APKDownloader.DownloadAPKListener() {
                                // Assigned in beginDownload, so downloading and finishDownload
                                // rely on beginDownload having been called first.
                                private ProgressDialog dialog;

                                @Override
                                public void finishDownload(String filePath) {
                                    this.dialog.dismiss();
                                    // A null or empty path skips the install step and leaves only
                                    // the dismissed dialog.
                                    if (filePath != null && filePath.length() > 0) {
                                        download.startInstallAPKActivity(context,
                                                filePath);
                                    }
                                }

                                @Override
                                public void downloading(int present) {
                                    this.dialog.setProgress(present);
                                }

                                @Override
                                public void beginDownload(int apkLength) {
                                    this.dialog = download
                                            .createDownloadDialog(context, "APK download");
                                    this.dialog.setMax(apkLength);
                                    this.dialog.show();
                                    this.dialog
                                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialog,
                                                                     int keyCode, KeyEvent event) {
                                                    // Pressing back sets the downloader's cancel flag.
                                                    // Returning false lets the dialog still handle the
                                                    // key in its usual way.
                                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                        download.setCancelDownload(true);
                                                    }
                                                    return false;
                                                }
                                            });
                                }

                            });
                }
            });
            alert.setNegativeButton("Cancel",
                    null);
            alert.show();
        }

        /**
         * Protected so a subclass can supply a different dialog. It runs during field
         * initialization, before any subclass constructor body.
         */
        protected ProgressDialog createProgressDialog() {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("");
            progressDialog.setMessage("checking ...");
            return progressDialog;
        }

    }
}
