package com.prirator.studyfun.util;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final UpdateCheckObserver outer;

    DismissClickListener(UpdateCheckObserver updateCheckObserver) {
        this.outer = updateCheckObserver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
