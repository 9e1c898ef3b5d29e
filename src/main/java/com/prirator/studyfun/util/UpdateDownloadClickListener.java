package com.prirator.studyfun.util;

import android.content.Context;
import android.content.DialogInterface;

import com.prirator.common.mob.update.APKDownloader;
import com.prirator.studyfun.api.json.CheckUpdateResult;

class UpdateDownloadClickListener implements DialogInterface.OnClickListener {
    final UpdateCheckObserver outer;
    private final CheckUpdateResult result;
    private final Context context;

    UpdateDownloadClickListener(UpdateCheckObserver updateCheckObserver, CheckUpdateResult checkUpdateResult, Context context) {
        this.outer = updateCheckObserver;
        this.result = checkUpdateResult;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        APKDownloader download = new APKDownloader();
        download.setDownloadLength(result.getContentLength());
        download.downloadAPK(result.getUpgradeUrl(), "mnt/sdcard/typ/update/", new DownloadProgressListener(this,download,context));
        dialog.dismiss();
    }
}
