/*
 * Fills the run diary list, with one Sport record per row. The first call for a row inflates
 * item_mine_sport, looks up its TextViews once and stores them in the row's tag. A recycled row
 * gets them back from the tag. Every call then writes the formatted values of the Sport at that
 * position. setListData replaces the backing list without redrawing.
 */
package com.runner.org.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.entity.Sport;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the run diary. Each item in objectList must be a Sport; the row keeps its sportId in
 * the TextView R.id.id, which MineSportRecord reads on click.
 */
public class MineRecordAdapter extends BaseAdapter {

    public Context context;
    /**
     * The empty list is replaced by the constructor's argument, so it only matters if that
     * argument is used before assignment.
     */
    public List<Object> objectList = new ArrayList<Object>();

    public MineRecordAdapter(Context context, List<Object> objectList) {
        this.context = context;
        this.objectList = objectList;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged for the rows to redraw.
     */
    public void setListData(List<Object> objectList) {
        this.objectList = objectList;
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public Object getItem(int position) {
        return objectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the row's root layout parameters from the XML are not
            // applied.
            convertView = View.inflate(context, R.layout.item_mine_sport, null);
            holder.id = (TextView) convertView.findViewById(R.id.id);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.timer = (TextView) convertView.findViewById(R.id.timer);
            holder.calories = (TextView) convertView.findViewById(R.id.calories);
            holder.speed = (TextView) convertView.findViewById(R.id.speed_value);
            holder.pace = (TextView) convertView.findViewById(R.id.pace_value);
            // Storing the holder in the tag lets recycled rows skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any item that is not a Sport throws ClassCastException here when its row is drawn.
        Sport sport = (Sport) objectList.get(position);
        holder.id.setText(sport.getSportId());
        // Shows, for example, "<yearTime>  <start>~<end>", with two spaces between the date and
        // the time range.
        holder.date.setText(sport.getYearTime() + "  " + sport.getStartRunTime() + "~" + sport.getEndRunTime());
        holder.distance.setText(sport.getDistance() + " Km");
        holder.timer.setText(sport.getRunTime());
        holder.calories.setText(sport.getCalorie() + " Ka");
        holder.speed.setText(sport.getRunSpeed() + " Km/h");
        holder.pace.setText(sport.getPaces());
        return convertView;
    }

    class ViewHolder {
        TextView id, date, distance, timer, calories, speed, pace;
    }
}
