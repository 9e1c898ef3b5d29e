/*
 * Observer for the update check that shows an update prompt when the first result says an update
 * exists; completion and errors do nothing, so a failed check shows no dialog.
 */
package com.prirator.studyfun.util;

import android.content.Context;

import com.prirator.studyfun.api.json.CheckUpdateResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.ui.CustomAlertDialog;

import java.util.List;

import rx.Observer;

class UpdateCheckObserver implements Observer<List<CheckUpdateResult>> {
    private final Context context;


    UpdateCheckObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(List<CheckUpdateResult> result) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        // Only the first element is read, so the list must not be empty.
        CheckUpdateResult checkUpdateResult = result.get(0);
        if (checkUpdateResult != null && checkUpdateResult.isUpdateOrNot()) {
            // Ask-type updates get a cancel button; every other type adds none and turns off both
            // cancelable and outside-touch cancel, leaving update as the only choice.
            if (checkUpdateResult.getMaxType().equals(CheckUpdateResult.UPDATE_ASK)) {
                builder.setNegativeButton(R.string.click_cancel, new DismissClickListener());
            } else {
                builder.setCancelable(false).setCanceledOnTouchOutside(false);
            }

            builder.setTitle(R.string.fragment_settings_about_version_questionupdate).setMessage(checkUpdateResult.getRemarksUpdate())
                   .setPositiveButton(R.string.click_update, new UpdateDownloadClickListener(checkUpdateResult, context));
            builder.create().show();
        }
    }
}
