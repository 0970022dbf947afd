/*
 * Builds and shows, at construction, a full-screen progress dialog with an optional title that the
 * user cannot cancel; it stays up until dismissDialog is called.
 */
package com.talrivia.ridecats.widgets.customprogress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivia.ridecats.R;

class CustomProgress {
    private Dialog mDialog;
    private Context mContext;

    public CustomProgress(Activity activity, String title) {
        mContext = activity;
        mDialog = new Dialog(mContext, R.style.CustomMessageDialog);
        mDialog.setCancelable(true);
        View view = View.inflate(mContext, R.layout.progress_view, null);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setContentView(view, param);
        TextView titleLB = (TextView) view.findViewById(R.id.progree_title);
        // A null title or a layout without this label leaves the layout's own text.
        if (titleLB != null && title != null) {
            titleLB.setText(title);
        }
        // This later call overrides setCancelable(true) above, so the back key does not close the
        // dialog.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public void dismissDialog() {
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

}
