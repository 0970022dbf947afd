/*
 * Backs a popup list of a trip's stops where the rider picks one stop to be alerted about before
 * the bus arrives. Tapping an upcoming stop that has a usable arrival time stores a key for it in
 * Preferences under the trip id and schedules an alarm through Utilities. Tapping the alarmed stop
 * again clears both. The chosen stop's name goes to a caption TextView owned by the caller, and
 * the shared LiveTrackingAdapter is refreshed so the main list shows the same alarm state. Rows
 * before the next-arrival position, or every row once the trip has ended, are dimmed and cannot be
 * tapped.
 */
package com.talrivia.ridecats.widgets.LiveTrackingAdapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.responsemodel.GetNextStopByBusNumResponse;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;

import java.util.ArrayList;

public class LiveTrackPopUpAdapter extends BaseAdapter {


    private ArrayList<GetNextStopByBusNumResponse> tripDetail;
    private Context context;
    /**
     * Stores the row's current list position on every bind, so the click listener, which reads the
     * holder from the view tag, acts on whichever stop a recycled row now shows.
     */
    public class Holder {
        int position;
        TextView stopName;
        ImageView alarmIcon;


    }

    private LiveTrackingAdapter liveTrackingAdapter;
    private TextView selectedStopName;
    /**
     * Index of the row whose alarm flag was last set, used to clear that flag when another stop is
     * chosen; -1 means none.
     */
    private int previousAlarmPosition = -1;
    private String tripId;
    private int count = -1;
    private boolean isTripEnded = false;
    /**
     * Index of the next stop the bus will reach; rows with a lower index count as passed. With 3,
     * rows 0 to 2 are dimmed and not clickable, and the default -1 dims nothing.
     */
    public void setNextArrivalPosition(int count){
        this.count = count;
    }
    /**
     * Index of the stop holding the alarm, or -1 when none is set, read by callers through
     * getSelectedPosition.
     */
    private int selectedPosition = -1;

    /**
     * Keeps the given list itself, so flag changes made here are seen by anyone else holding it;
     * tv is the caption updated with the chosen stop name, and trackingAdapter may be null.
     */
    public LiveTrackPopUpAdapter(Context context, ArrayList<GetNextStopByBusNumResponse> tripDetail, TextView tv, String tripId, LiveTrackingAdapter trackingAdapter) {
        this.context = context;
        this.tripDetail = tripDetail;
        this.selectedStopName = tv;
        this.tripId = tripId;
        this.liveTrackingAdapter = trackingAdapter;

    }

    public int getSelectedPosition() {

        return selectedPosition;
    }

    @Override
    public int getCount() {
        return tripDetail.size();
    }

    @Override
    public Object getItem(int position) {
        return tripDetail.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }


    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        Holder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (contentView == null) {
            holder = new Holder();
            contentView = mInflater.inflate(R.layout.list_poup_item, parent,false);


            holder.stopName = (TextView) contentView.findViewById(R.id.list_stopname_lb);
            holder.alarmIcon = (ImageView)contentView.findViewById(R.id.alarm_icon);

            contentView.setTag(holder);
        } else {
            holder = (Holder) contentView.getTag();
        }
        // Rows start dimmed and only become fully opaque when the stop is still ahead and has a
        // non-empty diff time, so a recycled row never keeps another row's alpha.
        holder.stopName.setAlpha(0.3f);
        // Stops already passed, or all stops once the trip has ended, are dimmed and not selectable
        // (set after the click listener below, which makes the row clickable again)
        if(isTripEnded  || (count > -1 && count > position)) {
            holder.stopName.setAlpha(0.3f);

        }
        else {
            if(tripDetail.get(position).getDiffTime() != null && !tripDetail.get(position).getDiffTime().isEmpty()) {
                holder.stopName.setAlpha(1.0f);
            }

        }

        final Holder vHolder = holder;
        // Joins trip id, direction, route id and stop id with commas, e.g. "T1,0,R5,S9"; the value
        // stored for this trip is compared to it ignoring case.
        final String alarmKey = tripDetail.get(position).getTripID()+ "," + tripDetail.get(position).getDirection()+"," +tripDetail.get(position).getRouteID()+"," +tripDetail.get(position).getStopID();
        // The lookup yields a single string for this trip, so only stops whose key equals it
        // match. On a match, the row's flag, the caption and both positions are restored from
        // storage each time that row is bound.
        if(Preferences.getAlarmDataForStopArrival(tripId, context) != null && Preferences.getAlarmDataForStopArrival(tripId, context).equalsIgnoreCase(alarmKey)) {
            tripDetail.get(position).setIsAlarmSet(true);
            selectedStopName.setText(tripDetail.get(position).getStopName() );
            previousAlarmPosition  = position;
            this.selectedPosition = position;
            if(liveTrackingAdapter != null) {
                liveTrackingAdapter.notifyDataSetChanged();
            }

        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Holder tHolder =  (Holder)view.getTag();
                selectedStopName.setText(tripDetail.get(tHolder.position).getStopName() );

                String alarmKey = tripDetail.get(tHolder.position).getTripID()+ "," + tripDetail.get(tHolder.position).getDirection()+"," +tripDetail.get(tHolder.position).getRouteID()+"," +tripDetail.get(tHolder.position).getStopID();
                // A second tap on the alarmed stop cancels it: the caption goes back to the
                // default text, the stored key is set to null and the alarm is deleted. Only the
                // tapped row's icon is swapped, since this list is not rebound in this branch.
                if(tripDetail.get(tHolder.position).isAlarmSet() )
                {
                    selectedStopName.setText(context.getString(R.string.selected_stop_name));
                    tripDetail.get(tHolder.position).setIsAlarmSet(false);
                    Preferences.setAlarmDataForStopArrival(context,tripId,null );

                    Utilities.deleteAlarm(context,5 * 1000, tripDetail.get(tHolder.position).getAlarmIdentifier(), tripDetail.get(tHolder.position).getStopName(), tripDetail.get(tHolder.position).getTripID());
                    selectedPosition = -1;

                    tHolder.alarmIcon.setBackground(ContextCompat.getDrawable(context,R.drawable.alerts_unselected));
                    if(liveTrackingAdapter != null) {
                        liveTrackingAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // No alarm is set without an arrival time or diff time, or while the bus is
                    // ARRIVING or DEPARTING. The caption still shows the tapped stop.
                    if(tripDetail.get(tHolder.position).getArrivalTimeInMilli() <= 0 || tripDetail.get(tHolder.position).getDiffTime() == null || tripDetail.get(tHolder.position).getDiffTime().isEmpty() || tripDetail.get(tHolder.position).getDiffTime().equalsIgnoreCase("ARRIVING")  || tripDetail.get(tHolder.position).getDiffTime().equalsIgnoreCase("DEPARTING")) {


                    } else {

                        // Storing the key means any later bind of this row restores its alarm
                        // state from Preferences, even after the adapter is recreated.
                        Preferences.setAlarmDataForStopArrival(context,tripId, alarmKey );

                        // Alarm fires 30 seconds before the expected arrival
                        Utilities.setAlarmForStopArriving(context, (tripDetail.get(tHolder.position).getArrivalTimeInMilli() - (30 * 1000)), tripDetail.get(tHolder.position).getAlarmIdentifier(), tripDetail.get(tHolder.position).getStopName(), tripDetail.get(tHolder.position).getTripID());
                        tripDetail.get(tHolder.position).setIsAlarmSet(true);
                        // Keeps a single alarmed row. With an alarm on row 2, tapping row 5 clears
                        // row 2's flag, marks row 5 and makes 5 the previous and selected
                        // position; the rebind then redraws both icons.
                        if (previousAlarmPosition != -1 && previousAlarmPosition != tHolder.position) {
                            tripDetail.get(previousAlarmPosition).setIsAlarmSet(false);

                        }
                        previousAlarmPosition = tHolder.position;
                        selectedPosition = tHolder.position;
                        notifyDataSetChanged();
                        if(liveTrackingAdapter != null) {
                            liveTrackingAdapter.notifyDataSetChanged();
                        }

                    }
                }

            }
        });
        contentView.setClickable(!(isTripEnded || (count > -1 && count > position)));
        if (tripDetail != null && tripDetail.size() > 0)
        {

            GetNextStopByBusNumResponse details = tripDetail.get(position);
            // The icon follows the model flag, which the stored-key check above may have just set.
            if(details.isAlarmSet()) {

                holder.alarmIcon.setBackground(ContextCompat.getDrawable(context,R.drawable.alerts_selected));
            }
            else {

                holder.alarmIcon.setBackground(ContextCompat.getDrawable(context,R.drawable.alerts_unselected));
            }
            holder.stopName.setText(details.getStopName());


        }

        // Set last, so the holder's position matches the row just bound before the view is
        // returned.
        vHolder.position = position;
        return contentView;
    }

    public boolean isTripEnded() {
        return isTripEnded;
    }

    /**
     * Only read inside getView, so the caller must refresh the list for the change to show.
     */
    public void setIsTripEnded(boolean isTripEnded) {
        this.isTripEnded = isTripEnded;
    }

}
