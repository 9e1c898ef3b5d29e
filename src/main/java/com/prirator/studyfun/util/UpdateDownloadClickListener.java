/*
 * Update button handler that starts downloading the APK from the result's upgrade URL and closes
 * the prompt.
 */
package com.prirator.studyfun.util;

import android.content.Context;
import android.content.DialogInterface;

import com.prirator.common.mob.update.APKDownloader;
import com.prirator.studyfun.api.json.CheckUpdateResult;

class UpdateDownloadClickListener implements DialogInterface.OnClickListener {
    private final CheckUpdateResult result;
    private final Context context;

    UpdateDownloadClickListener(CheckUpdateResult checkUpdateResult, Context context) {
        this.result = checkUpdateResult;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        APKDownloader download = new APKDownloader();
        // The expected length comes from the update result; the file goes to a fixed directory,
        // and DownloadProgressListener shows progress and installs it.
        download.setDownloadLength(result.getContentLength());
        download.downloadAPK(result.getUpgradeUrl(), "mnt/sdcard/typ/update/", new DownloadProgressListener(download,context));
        // The prompt is dismissed once downloadAPK returns; progress appears in the dialog that
        // DownloadProgressListener creates.
        dialog.dismiss();
    }
}
