/*
 * Backs a swipeable list of saved favourite routes. getView inflates or recycles each row through
 * a Holder, styles it from Utilities.setViewProperty, fills up to three arrival timings, and binds
 * it to the SwipeItemMangerImpl that the swipe-state methods forward to. Tapping a row toggles its
 * options panel, and previousExpandedPosition tracks the one row left open. The delete button
 * queues the row's model in rowsToDelete and sends an asynchronous database delete; dbListener
 * later removes that model from favouriteRoutesData when the result count is positive. The preview
 * and live-tracking icons start ActivityMain with the route's stop, direction and route id as
 * extras.
 */
package com.talrivia.ridecats.widgets.FavouritesListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.common.sqlite.AsynchronousDBSender;
import com.talrivia.ridecats.common.sqlite.DBConstants;
import com.talrivia.ridecats.common.sqlite.DBListener;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.common.sqlite.model.FavouritesModel;
import com.talrivia.ridecats.responsemodel.GetNextNArrivalsResponse;
import com.talrivia.ridecats.utilities.IntentPassingConstants;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.widgets.ExpandableListview.RouteLevelViewProperties;
import com.talrivia.ridecats.widgets.SwipableListView.Attributes;
import com.talrivia.ridecats.widgets.SwipableListView.SimpleSwipeListener;
import com.talrivia.ridecats.widgets.SwipableListView.SwipeAdapterInterface;
import com.talrivia.ridecats.widgets.SwipableListView.SwipeItemMangerImpl;
import com.talrivia.ridecats.widgets.SwipableListView.SwipeItemMangerInterface;
import com.talrivia.ridecats.widgets.SwipableListView.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FavouritesBaseSwipeAdapter extends BaseAdapter implements SwipeItemMangerInterface,SwipeAdapterInterface, View.OnClickListener
{
    //--------------------------------------------------------------------------------------//
    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);
    /**
     * Used to inflate rows, resolve colours and drawables, read the current intent and start
     * ActivityMain.
     */
    private Activity activity;
    /**
     * The list that every row position indexes into; dbListener removes entries from this same
     * list object, so the caller's list shrinks too.
     */
    private ArrayList<FavouritesModel> favouriteRoutesData;
    private int resourceLayout;
    /**
     * Recomputed for each row in getView; it only carries the colours and icons of the row being
     * drawn.
     */
    private RouteLevelViewProperties properties;
    private HashMap<String,Integer> stateMaintain;
    private DataManager dataMgr;
    /**
     * Keys are lower-cased route ids; rows whose route id is a key are dimmed and their
     * live-tracker icon is made unclickable.
     */
    private HashMap<String,Integer> routesExceptionList;
    /**
     * Index of the row last expanded by a tap, or -1 for none; dbListener shifts or clears it as
     * rows are deleted.
     */
    private int previousExpandedPosition = -1;
    /**
     * Rows whose delete is pending, oldest first. AsynchronousDBSender runs on AsyncTask's serial
     * executor, so the results come back in this order and each one answers the head row.
     */
    private LinkedList<FavouritesModel> rowsToDelete = new LinkedList<>();

    //--------------------------------------------------------------------------------------//

    public FavouritesBaseSwipeAdapter(int resource, Activity activity, ArrayList<FavouritesModel> basicList,HashMap<String,Integer> routesExceptionList )
    {
        // Holds the caller's list by reference rather than copying it.
        this.activity = activity;
        this.favouriteRoutesData = basicList;
        this.resourceLayout = resource;
        this.routesExceptionList = routesExceptionList;
    }

    //--------------------------------------------------------------------------------------//

    @Override
    public void notifyDatasetChanged()
    {
        // Forwards to BaseAdapter, so the ListView calls getView again for the visible rows.
        super.notifyDataSetChanged();
    }

    //--------------------------------------------------------------------------------------//
    public void setData(ArrayList<FavouritesModel> updatedData)
    {
        // A null list leaves the current data in place. Nothing is notified here, so the caller
        // must call notifyDataSetChanged to redraw.
        if (updatedData != null)
        {
            this.favouriteRoutesData = updatedData;
        }
    }

    //--------------------------------------------------------------------------------------//


    public class Holder
    {
        /**
         * Updated whenever a recycled view is rebound, because the listeners created at inflation
         * read it at event time to find their current row.
         */
        int position;
        RelativeLayout layout;
        TextView routeNum,direction,stopName,time1,time2,time3,timeIndicator1,timeIndicator2,timeIndicator3;
        RelativeLayout optionsContainer;
        ImageView previewIcon,liveTrackerIcon,transitIcon,directionIcon;
    }

    //--------------------------------------------------------------------------------------//

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Walks three parents up from the tapped icon to reach the list row, so this depends on
        // the icons sitting exactly three levels deep in favourite_list_item.
        View parentRow = (View) v.getParent().getParent().getParent();
        ListView listView = (ListView) parentRow.getParent();
        // The ListView maps the row view to its adapter position, which indexes
        // favouriteRoutesData.
        final int position = listView.getPositionForView(parentRow);

        switch(id)
        {
            case R.id.fav_live_tracker_icon:
                onClickLiveTracking(favouriteRoutesData.get(position));
                break;

            case R.id.fav_preview_icon:
                onClickPreview(favouriteRoutesData.get(position));
                break;
        }
    }

    //--------------------------------------------------------------------------------------//
    @Override
    public void openItem(int position) {
        // Each swipe-state method from here to setMode passes straight through to mItemManger.
        mItemManger.openItem(position);
    }

    //--------------------------------------------------------------------------------------//

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    //--------------------------------------------------------------------------------------//
    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    //--------------------------------------------------------------------------------------//

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    //--------------------------------------------------------------------------------------//

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    //--------------------------------------------------------------------------------------//
    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    //--------------------------------------------------------------------------------------//
    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    //--------------------------------------------------------------------------------------//

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    //--------------------------------------------------------------------------------------//

    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    //--------------------------------------------------------------------------------------//

    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }
    //--------------------------------------------------------------------------------------//
    @Override
    public int getCount()
    {
        // The row count is the current list size, so it drops by one after each successful delete.
        return favouriteRoutesData.size();
    }
    //--------------------------------------------------------------------------------------//

    @Override
    public Object getItem(int position)
    {
        return favouriteRoutesData.get(position);
    }
    //--------------------------------------------------------------------------------------//

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so an item's id changes when a row above it is deleted.
        return position;
    }
    //--------------------------------------------------------------------------------------//

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Read before the view is built, so an index past the end of the list fails here.
        final FavouritesModel route = favouriteRoutesData.get(position);
        Holder holder;
        // Only newly inflated views get listeners; they are never re-added on recycle and instead
        // read holder.position when they fire.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.favourite_list_item, parent, false);
            holder = new Holder();
            holder.position = position;
            // Every row uses R.id.swipe, so this is the row's SwipeLayout.
            final SwipeLayout swipeLayout = (SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position));
            // A final alias so the anonymous listeners can reach the holder, and through it the
            // position that rebinding updates.
            final Holder capturedHolder = holder;
            //Set the open action listener
            swipeLayout.addSwipeListener(new SimpleSwipeListener()
            {
                @Override
                public void onStartOpen(SwipeLayout layout)
                {
                    super.onStartOpen(layout);
                }

                @Override
                public void onOpen(SwipeLayout layout)
                {
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset)
                {
                    super.onUpdate(layout, leftOffset, topOffset);
                    // Any swipe movement on an expanded row collapses it. The panel is hidden
                    // directly and the flag cleared without notifying the adapter.
                    if (favouriteRoutesData.get(capturedHolder.position).isExpanded())
                    {
                        capturedHolder.optionsContainer.setVisibility(View.GONE);
                        favouriteRoutesData.get(capturedHolder.position).setIsExpanded(false);
                    }
                }
            });

            // Double-clicks on the swipe layout are consumed and ignored.
            swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener()
            {
                @Override
                public void onDoubleClick(SwipeLayout layout, boolean surface)
                {
                }
            });

            convertView.findViewById(R.id.fav_childlayout_container).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View container)
                {
                    // The container's tag is set to the holder at inflation, so this is the same
                    // Holder as capturedHolder.
                    final Holder viewHolder = (Holder) container.getTag();
                    if (favouriteRoutesData.get(viewHolder.position).isExpanded())
                    {
                        favouriteRoutesData.get(viewHolder.position).setIsExpanded(false);
                    } else
                    {
                        // Expanding one row collapses the previously expanded one, so at most one
                        // tapped row stays expanded.
                        favouriteRoutesData.get(viewHolder.position).setIsExpanded(true);

                        // Collapses the previously expanded row, skipping -1, the tapped row
                        // itself, and an index past the end of the list.
                        if (previousExpandedPosition != -1 && previousExpandedPosition != viewHolder.position && previousExpandedPosition < favouriteRoutesData.size())
                        {
                            favouriteRoutesData.get(previousExpandedPosition).setIsExpanded(false);
                        }
                        // Equals viewHolder.position, since both refer to the same holder.
                        previousExpandedPosition = capturedHolder.position;
                    }
                    // The redraw lets getView show or hide each row's options container from its
                    // isExpanded flag.
                    notifyDataSetChanged();
                }
            });

            convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Closes the swipe layout except when the row is the last in the list.
                    if (capturedHolder.position != favouriteRoutesData.size() - 1)
                    {
                        swipeLayout.close();
                    }
                    // The callback removes this row, wherever it then is in the list.
                    deleteFavouritesFromDB(favouriteRoutesData.get(capturedHolder.position));
                }
            });
            stateMaintain = new HashMap<>();
            holder.transitIcon = (ImageView) convertView.findViewById(R.id.fav_transit_icon_img);
            holder.directionIcon = (ImageView) convertView.findViewById(R.id.fav_direction_indicator_img);
            holder.previewIcon = (ImageView) convertView.findViewById(R.id.fav_preview_icon);
            // Both icons route clicks to this adapter's onClick, which tells them apart by view
            // id.
            holder.previewIcon.setOnClickListener(this);
            holder.liveTrackerIcon = (ImageView) convertView.findViewById(R.id.fav_live_tracker_icon);
            holder.liveTrackerIcon.setOnClickListener(this);

            holder.routeNum = (TextView) convertView.findViewById(R.id.fav_routet_num_lb);
            holder.direction = (TextView) convertView.findViewById(R.id.fav_direction_lb);
            holder.stopName = (TextView) convertView.findViewById(R.id.fav_stop_name_lb);
            holder.time1 = (TextView) convertView.findViewById(R.id.fav_time_lb1);
            holder.time2 = (TextView) convertView.findViewById(R.id.fav_time_lb2);
            holder.time3 = (TextView) convertView.findViewById(R.id.fav_time_lb3);
            holder.timeIndicator1 = (TextView) convertView.findViewById(R.id.fav_time_indicator_lb1);
            holder.timeIndicator2 = (TextView) convertView.findViewById(R.id.fav_time_indicator_lb2);
            holder.timeIndicator3 = (TextView) convertView.findViewById(R.id.fav_time_indicate_lb3);

            // The container doubles as the tap target whose tag onClick above reads back.
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.fav_childlayout_container);
            holder.layout.setTag(holder);
            holder.optionsContainer = (RelativeLayout) convertView.findViewById(R.id.fav_options_container);
            // Stored so the recycle branch below can fetch the holder again.
            convertView.setTag(holder);
        } else
        {
            holder = (Holder) convertView.getTag();
            // a recycled row now shows another item
            holder.position = position;
        }

        // A null model leaves the row showing whatever the recycled view last held.
        if(route != null)
        {

            // Colours and icons come from the route's direction, name and id; a null result skips
            // all styling and text below.
            properties =  Utilities.setViewProperty(favouriteRoutesData.get(position).getStrDirection(),favouriteRoutesData.get(position).getStrRouteName(), favouriteRoutesData.get(position).getStrRouteId());

            if(properties != null)
            {
                if(route.isExpanded())
                {
                    // The panel follows the model flag, so expansion survives scrolling and
                    // recycling.
                    holder.optionsContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.optionsContainer.setVisibility(View.GONE);

                }

                convertView.setBackgroundColor(ContextCompat.getColor(activity, properties.getBackgroundColour()));

                // The id is lower-cased before lookup; for example route id "AB12" is looked up as
                // "ab12".
                String searchKey = favouriteRoutesData.get(position).getStrRouteId().toLowerCase();
                if((routesExceptionList != null) && (!routesExceptionList.isEmpty()) && routesExceptionList.containsKey(searchKey))
                {
                    // Matched rows are drawn at 30% opacity and their live-tracker icon stops
                    // taking clicks. The else branch restores both, because a recycled view may
                    // carry the dimmed state.
                    convertView.setAlpha(0.3f);
                    holder.liveTrackerIcon.setClickable(false);
                }
                else
                {
                    holder.liveTrackerIcon.setClickable(true);
                    convertView.setAlpha(1.0f);
                }


                // All four icons are reset on every bind so a recycled row never keeps another
                // route's artwork.
                holder.transitIcon.setBackground(ContextCompat.getDrawable(activity, properties.getTransitIcon()));
                holder.directionIcon.setBackground(ContextCompat.getDrawable(activity, properties.getDirectionIcon()));
                holder.previewIcon.setBackground(ContextCompat.getDrawable(activity, properties.getPreviewIcon()));
                holder.liveTrackerIcon.setBackground(ContextCompat.getDrawable(activity, properties.getLiveTrackerIcon()));

                // One text colour from the properties is applied to every label in the row.
                holder.routeNum.setTextColor(ContextCompat.getColor(activity, properties.getTextColour()));
                holder.direction.setTextColor(ContextCompat.getColor(activity, properties.getTextColour()));
                holder.stopName.setTextColor(ContextCompat.getColor(activity, properties.getTextColour()));
                holder.time1.setTextColor(ContextCompat.getColor(activity, properties.getTextColour()));
                holder.time2.setTextColor(ContextCompat.getColor(activity, properties.getTextColour()));
                holder.time3.setTextColor(ContextCompat.getColor(activity, properties.getTextColour()));
                holder.timeIndicator1.setTextColor(ContextCompat.getColor(activity, properties.getTextColour()));
                holder.timeIndicator2.setTextColor(ContextCompat.getColor(activity, properties.getTextColour()));
                holder.timeIndicator3.setTextColor(ContextCompat.getColor(activity, properties.getTextColour()));

                // Route id, upper-cased direction and route name fill the three header labels.
                holder.routeNum.setText(favouriteRoutesData.get(position).getStrRouteId());
                holder.direction.setText(favouriteRoutesData.get(position).getStrDirection().toUpperCase());
                holder.stopName.setText(favouriteRoutesData.get(position).getStrRouteName());
                // Holds up to three "time-indicator" strings; each is read only if the list is
                // long enough.
                ArrayList<String> timings = favouriteRoutesData.get(position).getStrTimings();

                // each timing is "time-indicator"; only present entries are shown, the others
                // show "-", as the row may be recycled from another route
                holder.time1.setText("-");
                holder.timeIndicator1.setText("");
                holder.time2.setText("-");
                holder.timeIndicator2.setText("");
                holder.time3.setText("-");
                holder.timeIndicator3.setText("");
                if(timings != null && timings.size() > 0)
                {
                    // For example, "12-min" gives the time "12" and the indicator "min". An entry
                    // without "-" yields one part and keeps the "-". Any third part is not shown.
                    String[] shortTime = timings.get(0).split("-");
                    if(shortTime.length > 1)
                    {
                        holder.time1.setText(shortTime[0]);
                        holder.timeIndicator1.setText(shortTime[1]);
                    }
                }
                if(timings != null && timings.size() > 1)
                {
                    // The second entry fills the middle time slot under the same split rule.
                    String[] mediumTime =  timings.get(1).split("-");
                    if(mediumTime.length > 1)
                    {
                        holder.time2.setText(mediumTime[0]);
                        holder.timeIndicator2.setText(mediumTime[1]);
                    }
                }
                if(timings != null && timings.size() > 2)
                {
                    // The third entry fills the last slot; entries past the third are not shown.
                    String[] longTime = timings.get(2).split("-");
                    if(longTime.length > 1)
                    {
                        holder.time3.setText(longTime[0]);
                        holder.timeIndicator3.setText(longTime[1]);
                    }
                }
            }
        }

        // Binds to the swipe manager only when the row really contains a SwipeLayout under the
        // swipe id.
        if (convertView.findViewById(getSwipeLayoutResourceId(position)) instanceof SwipeLayout)
        {
            mItemManger.bind(convertView, position);
        }
        return convertView;
    }



    //--------------------------------------------------------------------------------------//

    @Override
    public int getSwipeLayoutResourceId(int position)
    {
       // The same swipe-layout id serves every position.
       return R.id.swipe;
    }

    //--------------------------------------------------------------------------------------//

    private DBListener dbListener = new DBListener()
    {
        @Override
        public void onDBReceived(Object response, int requestType)
        {
            // Only delete results are handled; any other request type falls through to the empty
            // default.
            switch (requestType)
            {
                case DBConstants.USERS_DELETE_FAVOURITES_DATA:
                    // Taken whatever the result, so the next result answers the next pending row.
                    int positionToDelete = favouriteRoutesData.indexOf(rowsToDelete.poll());
                    // The response is cast to Long as the number of rows deleted. A zero or null
                    // result, or a model no longer in the list, leaves the list unchanged.
                    if((response != null) && (Long)response > 0 && positionToDelete != -1)
                    {
                        // Clears the expanded index when the deleted row was the expanded one, so
                        // a later expansion does not collapse whichever row has shifted into that
                        // index; a row deleted above the expanded one shifts it up by one.
                        if(positionToDelete == previousExpandedPosition)
                        {
                            previousExpandedPosition = -1;
                        }
                        else if(positionToDelete < previousExpandedPosition)
                        {
                            // For example, with rows A, B and C and row C (index 2) expanded,
                            // deleting A at index 0 moves C to index 1, so the tracked index
                            // becomes 1.
                            previousExpandedPosition--;
                        }
                        // The model is removed by the index it has now rather than the one it had
                        // when tapped, since earlier deletes may have shifted it.
                        favouriteRoutesData.remove(positionToDelete);
                        notifyDatasetChanged();
                    }
                    break;

                default:
            }
        }
    };

    //--------------------------------------------------------------------------------------//

    private void deleteFavouritesFromDB(FavouritesModel response)
    {
        // A null model sends nothing and adds nothing to rowsToDelete.
        if(response != null)
        {
            dataMgr = DataManager.getDataManagerInstance(activity);
            // The delete request carries a fresh model holding only stop id, direction, route name
            // and route id, taken from the tapped row.
            FavouritesModel favModel = new FavouritesModel();
            favModel.setStrStopId(response.getStrStopId());
            favModel.setStrDirection(response.getStrDirection());
            favModel.setStrRouteName(response.getStrRouteName());
            favModel.setStrRouteId(response.getStrRouteId());
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setActionToPerform(DBConstants.USERS_DELETE_FAVOURITES_DATA);
            requestInfo.setResponseListener(dbListener);
            AsynchronousDBSender dbSender = new AsynchronousDBSender(requestInfo);
            dbSender.setCommonReqObjectForUserDB(favModel);
            // The original model is queued rather than the copy, so dbListener can find it in
            // favouriteRoutesData by indexOf. Queuing before execute ensures the head exists when
            // the result arrives.
            rowsToDelete.add(response);
            dbSender.execute();
        }
    }

    //--------------------------------------------------------------------------------------//
    private void onClickLiveTracking(FavouritesModel favouritesModel)
    {
        // Starts ActivityMain in live-tracking mode for this favourite's stop, direction and
        // route.
        final Intent registerIntent = new Intent(activity, ActivityMain.class);
        Intent reg = activity.getIntent();
        // When the current activity's own intent carries a nonzero staticPageIDKey, its extras are
        // overwritten with the same live-tracking values.
        if (reg.getIntExtra("staticPageIDKey", 0) != 0)
        {
            reg.putExtra("staticPageIDKey", IntentPassingConstants.START_LIVETRACKING_KEY);
            reg.putExtra("stopid", favouritesModel.getStrStopId());
            reg.putExtra("direction", favouritesModel.getStrDirection());
            reg.putExtra("routeid", favouritesModel.getStrRouteId());
        }
        // The new intent always carries the live-tracking key and the three ids, whatever the
        // current intent holds.
        registerIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_LIVETRACKING_KEY);
        registerIntent.putExtra("stopid", favouritesModel.getStrStopId());
        registerIntent.putExtra("direction", favouritesModel.getStrDirection());
        registerIntent.putExtra("routeid", favouritesModel.getStrRouteId());

        activity.startActivity(registerIntent);
    }

    /**
     * Starts ActivityMain in preview mode and passes a GetNextNArrivalsResponse that holds only
     * the route id.
     */
    private void onClickPreview(FavouritesModel favModel)
    {
        final Intent registerIntent = new Intent(activity, ActivityMain.class);
        Intent reg = activity.getIntent();
        GetNextNArrivalsResponse res = new GetNextNArrivalsResponse();
        res.setStrRouteID(favModel.getStrRouteId());
       // As in live tracking, a nonzero staticPageIDKey on the current intent makes it receive the
       // same preview extras.
       if (reg.getIntExtra("staticPageIDKey", 0) != 0)
       {
            reg.putExtra("staticPageIDKey", IntentPassingConstants.START_PREVIEW_KEY);
            reg.putExtra("gna", res); //passing the GetNextNArrivalsResponse
            reg.putExtra("stopid", favModel.getStrStopId());
            reg.putExtra("direction", favModel.getStrDirection());
            reg.putExtra("routeid", favModel.getStrRouteId());
        }
        registerIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_PREVIEW_KEY);
        registerIntent.putExtra("gna", res); //passing the GetNextNArrivalsResponse
        registerIntent.putExtra("stopid", favModel.getStrStopId());
        registerIntent.putExtra("direction", favModel.getStrDirection());
        registerIntent.putExtra("routeid", favModel.getStrRouteId());
        // The new intent carries the preview key, the arrivals object and the stop, direction and
        // route ids.
        activity.startActivity(registerIntent);
    }
    //--------------------------------------------------------------------------------------//
}
