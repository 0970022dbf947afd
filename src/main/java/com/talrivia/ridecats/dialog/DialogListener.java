package com.talrivia.ridecats.dialog;

/**
 * Listener which holds ok and cancel action
 */


public interface DialogListener {


     /**
      * Called after the dialog is dismissed, with the type given to show(). Only two-button
      * dialogs call it.
      */
     void onOkClicked(int dialogType);
     void onCancelClicked(int dialogType);
}
