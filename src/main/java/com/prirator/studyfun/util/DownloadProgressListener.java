/*
 * Bridges APKDownloader callbacks to a progress dialog and, when a file path is reported at the
 * end, starts installing the downloaded APK.
 */
package com.prirator.studyfun.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.prirator.common.mob.update.APKDownloader;

class DownloadProgressListener implements APKDownloader.DownloadAPKListener {
    /**
     * Created in beginDownload; downloading and finishDownload dereference it, so they rely on
     * beginDownload having run first.
     */
    private ProgressDialog dialog;
    private final APKDownloader download;
    private final Context context;

    DownloadProgressListener(APKDownloader downloader, Context context) {
        this.download = downloader;
        this.context = context;
    }

    @Override public void finishDownload(String s) {
        dialog.dismiss();
        // A null or empty path skips installation; the dialog is dismissed either way.
        if (s != null && s.length() > 0) {
            download.startInstallAPKActivity(context, s);
        }
    }

    @Override public void downloading(int i) {
        dialog.setProgress(i);
    }

    @Override
    public void beginDownload(int i) {
        dialog = download.createDownloadDialog(context, "APK 下载中");
        dialog.setMax(i);
        dialog.show();
        dialog.setOnKeyListener(new DownloadCancelKeyListener(download));
    }
}
