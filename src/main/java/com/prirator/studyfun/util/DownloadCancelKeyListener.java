/*
 * Key handler for the download progress dialog that turns a back key press into a cancel request
 * on the shared APKDownloader.
 */
package com.prirator.studyfun.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.prirator.common.mob.update.APKDownloader;

class DownloadCancelKeyListener implements DialogInterface.OnKeyListener {
    private final APKDownloader download;

    DownloadCancelKeyListener(APKDownloader downloader) {
        this.download = downloader;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reacts only to the down half of a back press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            download.setCancelDownload(true);
        }
        // Returning false leaves the event unconsumed, so the dialog's own back handling still
        // runs.
        return false;
    }
}
