/*
 * Binds the main live-tracking list, with one row per stop showing its name, its time to arrival
 * and an arrow marking the next stop. Rows before the next-arrival position, or all rows once the
 * trip ends, are dimmed and show "-" as their time. The alarm icon reflects the alarm flag on each
 * stop. LiveTrackPopUpAdapter sets that flag and then refreshes this adapter so the icon updates.
 */
package com.talrivia.ridecats.widgets.LiveTrackingAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.LiveTrackerState;
import com.talrivia.ridecats.responsemodel.GetNextStopByBusNumResponse;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;

import java.util.ArrayList;

public class LiveTrackingAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<GetNextStopByBusNumResponse> responseList;
    /**
     * Index of the next stop the bus will reach, -1 when unknown; rows with a lower index count as
     * passed. For example, with 2, rows 0 and 1 are dimmed.
     */
    public int count = -1;
    public void setNextArrivalPosition(int count) {
        this.count = count;
    }

    private boolean isTripEnded = false;

    public static class Holder
    {
        TextView liveStopName;
        TextView liveTime;
        ImageView arrivalIndicator;
        ImageView alarmIcon;


    }

    public LiveTrackingAdapter(Context context, ArrayList<GetNextStopByBusNumResponse> infoList)
    {
        this.context=context;
        this.responseList= infoList;

    }
    /**
     * Held only for callers through getListView; getView does not use it.
     */
    private ListView listView;

    public void setListView(ListView list) {
        this.listView = list;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public int getCount() {
        return responseList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
        {
            holder = new Holder();

            convertView = inflater.inflate(R.layout.live_vehicle_detail, parent, false);
            holder.arrivalIndicator=(ImageView)convertView.findViewById(R.id.arrival_indicator_img);
            holder.alarmIcon=(ImageView) convertView.findViewById(R.id.alarm_icon);
            holder.liveStopName=(TextView)convertView.findViewById(R.id.live_stop_name_lb);
            holder.liveTime=(TextView)convertView.findViewById(R.id.live_time_lb);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        GetNextStopByBusNumResponse infoModel = responseList.get(position);
        String alarmKey = infoModel.getTripID()+ "," + infoModel.getDirection()+"," +infoModel.getRouteID()+"," +infoModel.getStopID();
        // Shows the icon when this stop's key matches the one stored for its trip. The flag check
        // below then sets visibility again, so the model flag decides what finally shows.
        if(Preferences.getAlarmDataForStopArrival(infoModel.getTripID(), context) != null && Preferences.getAlarmDataForStopArrival(infoModel.getTripID(), context).equalsIgnoreCase(alarmKey)) {
            holder.alarmIcon.setVisibility(View.VISIBLE);
        } else {
            holder.alarmIcon.setVisibility(View.GONE);
        }
        holder.liveStopName.setText(infoModel.getStopName());

        // A missing or empty diff time shows "-", which later also dims the row.
        if(infoModel.getDiffTime() != null && !infoModel.getDiffTime().isEmpty())
        {
            holder.liveTime.setText(infoModel.getDiffTime());
        }
        else
        {
            holder.liveTime.setText("-");
        }



        if(infoModel.isAlarmSet())
        {
            holder.alarmIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.alarmIcon.setVisibility(View.GONE);
        }
        // Reset to the upcoming arrow first, because a recycled view may still show another row's
        // next-stop arrow.
        holder.arrivalIndicator.setImageResource(R.drawable.upcoming_stop_arrow);

        MLog.d("","previous count:"+count+" position:"+position+" name:"+infoModel.getStopName()+" difftime:"+infoModel.getDiffTime());

            // Stops already passed, or all stops once the trip has ended, are dimmed without a time
            if(isTripEnded || (count > -1 && count > position)) {
                    // Binding a passed row also clears its next-arriving flag in the model, so
                    // that stop is not marked as next on later binds.
                    infoModel.setIsNextArriving(false);
                    convertView.setAlpha(0.30f);


                    holder.liveTime.setText("-");
            } else {

                // Dimming is decided from the displayed text, so an upcoming stop without a diff
                // time looks the same as a passed one.
                if(holder.liveTime.getText().toString().equals("-")){
                    convertView.setAlpha(0.30f);
                } else {
                    convertView.setAlpha(1.0f);
                }

                // The next-stop arrow needs both a shown time and either the next-arriving flag or
                // an ARRIVING or DEPARTING state; otherwise the upcoming arrow set above stays.
                if(infoModel.getIsNextArriving() || ( LiveTrackerState.ARRIVING == infoModel.getState()) || ( LiveTrackerState.DEPARTING == infoModel.getState())) {

                    if(!holder.liveTime.getText().toString().equals("-"))
                        holder.arrivalIndicator.setImageResource(R.drawable.next_stop_arrow);
                }else {
                    holder.arrivalIndicator.setImageResource(R.drawable.upcoming_stop_arrow);
                }
            }


        return convertView;
    }

    public boolean isTripEnded() {
        return isTripEnded;
    }

    /**
     * Read only in getView, so the list must be refreshed before the change shows.
     */
    public void setIsTripEnded(boolean isTripEnded) {
        this.isTripEnded = isTripEnded;
    }
}
