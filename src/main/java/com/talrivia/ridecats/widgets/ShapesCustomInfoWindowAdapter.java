/*
 * List adapter that inflates one text row per string in timeList. It shows at most six rows unless
 * type is 2. getView inflates a fresh view on every call, and getItem and getItemId return null
 * and 0 for every position.
 */
package com.talrivia.ridecats.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivia.ridecats.R;

import java.util.ArrayList;

public class ShapesCustomInfoWindowAdapter extends BaseAdapter {

    private int type;
    private Context mContext;
    private ArrayList<String> timeList;

    public ShapesCustomInfoWindowAdapter(Context context, ArrayList<String> timeList, int type) {
        this.mContext = context;
        this.timeList = timeList;
        this.type = type;
    }

    /**
     * A null argument is ignored and the previous list is kept. Nothing here calls
     * notifyDataSetChanged, so the caller must do that to refresh the rows.
     */
    public void setData(ArrayList<String> dataList) {
        if (dataList != null) {
            this.timeList = dataList;
        }
    }

    @Override
    public int getCount() {
        // Examples: type 1 with 9 times gives 6 rows, type 1 with 4 times gives 4 rows, and type 2
        // with 9 times gives all 9 rows.
        return (type == 2 || 6 > timeList.size()) ? timeList.size() : 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.preview_info_window_item, parent, false);
        TextView times = (TextView) view.findViewById(R.id.info_window_time);
        times.setText(timeList.get(position));
        return view;
    }
}
