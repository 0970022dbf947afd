package com.talrivia.ridecats.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.receivers.AutoSwipeListener;
import com.talrivia.ridecats.webservice.ResponseListener;
import com.talrivia.ridecats.widgets.BackPressHandling;
import com.talrivia.ridecats.widgets.LanguageController;
import com.talrivia.ridecats.widgets.UpdateDataReminder;

/**
 * The home screen of ActivityMain: the stops closest to the user. It registers itself with
 * ActivityMain on every resume, because nothing restores the callbacks after a back-stack pop.
 */
public class StopLelvelFragment extends Fragment implements ResponseListener, UpdateDataReminder,
        AutoSwipeListener, LanguageController, BackPressHandling {

    public static final String TAG = StopLelvelFragment.class.getName();

    public StopLelvelFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stop_level, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain activityMain = (ActivityMain) getActivity();
        activityMain.startTransaction(TAG, false);
        activityMain.setLanguageController(this);
        activityMain.setBackPressHandling(this);
        activityMain.setUpdateDataReminder(this);
        activityMain.setAutoSwipeListerner(this);
    }

    @Override
    public void onResponseReceived(Object response, int requestType) {
    }

    @Override
    public void updateData(int position) {
    }

    @Override
    public void onAutoSwipe(int itemPosition) {
    }

    @Override
    public void onLanguageChanged(boolean status) {
    }

    /**
     * Home is the first entry of the back stack, so popping it would leave an empty container;
     * back from home leaves the app instead.
     */
    @Override
    public void onBackPress() {
        getActivity().finish();
    }
}
