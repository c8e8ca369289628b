/*
 * Fills a grid with one cell per AppSettings entry, showing its name on a button and its icon
 * loaded by Picasso. Tapping the icon parses the entry's getAppId string as a Uri and opens it
 * with an ACTION_VIEW intent. getCount and getView both read appGridData, which setGridData swaps
 * out before asking the grid to redraw. Rows are recycled through a ViewHolder kept as the row's
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.telrania.photoPop.start.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.telrania.photoPop.R;
import com.telrania.photoPop.start.models.AppSettings;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppGridViewAdapter  extends ArrayAdapter<AppSettings> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<AppSettings> appGridData = new ArrayList();

    public AppGridViewAdapter(Context context, int layoutResourceId,
                              ArrayList<AppSettings> appGridData) {
        super(context, layoutResourceId, appGridData);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.appGridData = appGridData;
    }

    /**
     * Updates grid data and refresh grid items.
     */
    public void setGridData(ArrayList<AppSettings> appGridData) {
        // Only this adapter's field is replaced; getCount and getView read from this list, so the
        // new data shows after the refresh.
        this.appGridData = appGridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from appGridData rather than the superclass's list, so the list given to
        // setGridData decides how many cells the grid asks for.
        return appGridData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // The context given to the constructor must be an Activity; any other Context makes
            // this cast throw ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.appName = row.findViewById(R.id.appname_textView);
            holder.appIcon = row.findViewById(R.id.app_icon_imageview);
            // The tag lets the else branch reuse the looked-up views when the grid hands this row
            // back as convertView.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final AppSettings  item = appGridData.get(position);
        holder.appName.setText(item.getAppName());
        // The ic_loader drawable is shown in the icon view until Picasso finishes loading the
        // image.
        Picasso.get().load(item.getAppiconImage()).placeholder(R.drawable.ic_loader).into(holder.appIcon);

        // The listener is set again on every bind, so a recycled row opens the item at its current
        // position and not the one it first showed.
        holder.appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String urlString=item.getAppId();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    context.startActivity(intent);
            }
        });
        return row;
    }

    static class ViewHolder {
        ImageView appIcon;
        Button appName;
    }

}
