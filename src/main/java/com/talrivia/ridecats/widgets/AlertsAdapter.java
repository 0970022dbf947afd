/*
 * Binds alert responses to list rows through an ArrayAdapter and reuses inflated rows through a
 * view holder stored as each row's tag. Every row shows the trimmed title and the description as
 * trimmed plain text. A null title or description shows as empty text rather than failing.
 */
package com.talrivia.ridecats.widgets;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.responsemodel.AlertsResponse;

import java.util.ArrayList;

/**
 * Rows of the alerts list: the item title and its description. Feed descriptions usually hold
 * HTML, so they are shown through Html.fromHtml.
 */
public class AlertsAdapter extends ArrayAdapter<AlertsResponse> {

    private Context mContext;

    public AlertsAdapter(Context context, ArrayList<AlertsResponse> alerts) {
        super(context, R.layout.alerts_list_item, alerts);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        // A new row is inflated once, and its two TextViews are looked up and kept in a Holder set
        // as the tag; a recycled row skips the findViewById calls by reading that tag back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.alerts_list_item, parent, false);
            viewHolder = new Holder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.alert_title);
            viewHolder.description = (TextView) convertView.findViewById(R.id.alert_description);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        AlertsResponse alert = getItem(position);
        viewHolder.title.setText(alert.getTitle() != null ? alert.getTitle().trim() : "");
        // toString() turns the parsed HTML into plain text and trim() removes the whitespace that
        // block tags leave around it, so "<div><b>Stonewall</b> station</div>" shows as "Stonewall
        // station".
        viewHolder.description.setText(alert.getDescription() != null ? Html.fromHtml(alert.getDescription()).toString().trim() : "");
        return convertView;
    }

    private static class Holder {
        TextView title;
        TextView description;
    }
}
