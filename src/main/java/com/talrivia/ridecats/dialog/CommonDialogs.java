/*
 * Shows the app's custom modal dialogs: show records a dialog type, and showDialog maps it to a
 * message and button labels, which initDialog inflates into the custom layout sized to six
 * sevenths of the screen width. A null negative label gives a single OK button; otherwise a
 * positive and negative pair is shown. Button taps come back to onClick, which closes the dialog
 * and, for the two-button layout only, reports the stored type to the DialogListener given at
 * construction.
 */
package com.talrivia.ridecats.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivia.ridecats.R;

/**
 * This class is used to create dialogs based on the constants
 */


public class CommonDialogs implements View.OnClickListener{

    private Context mContext;
    /**
     * Type of the dialog last passed to show; onClick reports this value, so it must stay in step
     * with the dialog on screen.
     */
    private int mdialogType;
    /**
     * Holds only the latest dialog. Each initDialog call closes the one it replaces, so the
     * buttons on screen always belong to the dialog held here.
     */
    private Dialog dialog;
    private DialogListener mlListener;

    public CommonDialogs(Context ctx,DialogListener listener)
    {
        mContext = ctx;
        mlListener =listener;
    }

    /**
     * Method to show the dialog for passed dialog type
     *
     * @param dialogType
     */
    public void show(int dialogType) {
        // Stored before building the dialog so the click handler knows which dialog its buttons
        // belong to; an unknown type still overwrites it but shows nothing, since the switch falls
        // to default.
        this.mdialogType = dialogType;
        showDialog();
    }

    private void showDialog() {
        switch (mdialogType) {
            case DialogConstants.INTERNET_ACCESS_DIALOG: {
                initDialog(mContext.getResources().getString(R.string.internet_offline_msg), mContext.getResources().getString(R.string.settings), mContext.getResources().getString(R.string.cancel));
            }
            break;
            case DialogConstants.LOCATION_ACCESS_DIALOG: {
                initDialog(mContext.getResources().getString(R.string.access_location_dialog_msg), mContext.getResources().getString(R.string.settings), mContext.getResources().getString(R.string.not_now));
            }
            break;
            case DialogConstants.REGISTER_DIALOG: {
                initDialog(mContext.getResources().getString(R.string.register_dialog_msg), mContext.getResources().getString(R.string.register), mContext.getResources().getString(R.string.not_now));
            }
            break;
            case DialogConstants.NO_TRIP_DIALOG: {
                initDialog(mContext.getResources().getString(R.string.no_trip), mContext.getResources().getString(R.string.ok), null);
            }
            break;
            case DialogConstants.ARRIVAL_ALERT:
            {
                // The arrival message is not a resource but the shared static text in
                // DialogConstants, so callers must set it before calling show.
                initDialog(DialogConstants.dialogContent, mContext.getResources().getString(R.string.ok), null);
            }
            break;
            case DialogConstants.DEPARTED_ALERT:
            {
                initDialog(mContext.getResources().getString(R.string.departed_stops), mContext.getResources().getString(R.string.ok), null);
            }
            default:
                break;
        }

    }

    /**
     * Method to dismiss the dialog
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Method to initialise the dialog
     * @param msg
     */
    private void initDialog(String msg,String positiveTitle,String negativeTitle) {
        View v = View.inflate(mContext, R.layout.custom_dialog, null);
        TextView msg_lb = (TextView) v.findViewById(R.id.dialog_content);
        msg_lb.setText(msg);
        LinearLayout okCancelContainer = (LinearLayout) v.findViewById(R.id.ok_cancel_container);
        LinearLayout okConainer = (LinearLayout) v.findViewById(R.id.ok_btn_container);

        // A null negative label is what selects the one-button layout; the NO_TRIP, ARRIVAL and
        // DEPARTED types all pass null.
        if (negativeTitle !=null){

            okCancelContainer.setVisibility(View.VISIBLE);
            okConainer.setVisibility(View.GONE);
            TextView pos_btn = (TextView) v.findViewById(R.id.dialog_possitive_button);
            pos_btn.setOnClickListener(this);
            TextView neg_btn = (TextView) v.findViewById(R.id.dialog_negative_button);
            neg_btn.setOnClickListener(this);


            pos_btn.setText(positiveTitle);
            neg_btn.setText(negativeTitle);
        }else
        {
            okCancelContainer.setVisibility(View.GONE);
            TextView ok_btn = (TextView) v.findViewById(R.id.ok_btn);
            okConainer.setVisibility(View.VISIBLE);
            ok_btn.setText(positiveTitle);
            // The single OK button shares this click handler, but its case only dismisses, so the
            // listener never hears about one-button dialogs.
            ok_btn.setOnClickListener(this);

        }



        dismissDialog();
        dialog = new Dialog(mContext, R.style.CustomAlertDialog);
        // make sure the dialog has no title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set the dialog's display to our custom layout
        dialog.setContentView(v);
        // Not cancelable, so the back key and outside taps do not close it; the user has to tap a
        // button.
        dialog.setCancelable(false);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Width is six sevenths of the screen in pixels using integer maths, e.g. 1080 px gives
        // 6480 / 7 = 925 px; height follows the content.
        dialog.getWindow().setLayout(width * 6 / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (!dialog.isShowing()){
            dialog.show();
        }
    }

    /**
     * Listener call back which is called when user clicks Ok or Cancel
     */

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id)
        {
            case R.id.dialog_negative_button:
            {
                // Dismissing before the callback means a listener that opens another dialog
                // through show does not have that new dialog closed by this handler.
                dismissDialog();
                mlListener.onCancelClicked(mdialogType);
            }
            break;
            case R.id.dialog_possitive_button:
            {
                dismissDialog();
                mlListener.onOkClicked(mdialogType);
            }
            break;
            case R.id.ok_btn:
            {
               dismissDialog();
            }
            break;
            default:break;
        }

    }
}
