package com.talrivia.ridecats.widgets.customprogress;

import android.app.Activity;

/**
 * Custom Progress Dialog
 */
public class CustomProgressDialog {

    private static CustomProgress mCustomProgress = null;

    public static void showProgressDialog(Activity activity, String title) {
        // A finishing activity is skipped, so no dialog is attached to a window being torn down.
        if (!activity.isFinishing()) {
            // The earlier dialog is closed first: once replaced, nothing could dismiss it.
            hideProgressDialog();
            mCustomProgress = new CustomProgress(activity, title);
        }
    }

    public static void hideProgressDialog() {
        if (null != mCustomProgress) {
            mCustomProgress.dismissDialog();
        }
    }
}
