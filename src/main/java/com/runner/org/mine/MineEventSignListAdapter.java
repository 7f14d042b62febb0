/*
 * Turns a list of Event objects into rows showing the activity name, time and sign-up status. Each
 * row also carries the id, image and page address, which callers read back from the row's text
 * views. Recycled rows reuse a tagged ViewHolder. setListData only swaps the list reference, so
 * the caller must call notifyDataSetChanged afterwards.
 */
package com.runner.org.mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.entity.Event;

import java.util.ArrayList;
import java.util.List;

public class MineEventSignListAdapter extends BaseAdapter {

    public Context context;
    public List<Object> objectList = new ArrayList<Object>();

    ViewHolder holder;

    /**
     * The list is kept by reference, so changes the caller makes to it appear at the next rebind.
     */
    public MineEventSignListAdapter(Context context, List<Object> objectList) {
        this.context = context;
        this.objectList = objectList;
    }

    public void setListData(List<Object> objectList) {
        this.objectList = objectList;
    }

    @Override
    public int getCount() {
        return objectList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only when there is no recycled row to reuse. The holder stored as the
        // tag saves later binds from repeating the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.item_mine_event_sign, null);
            holder.event_name = (TextView) convertView.findViewById(R.id.name);
            holder.event_time = (TextView) convertView.findViewById(R.id.event_time);
            holder.event_id = (TextView) convertView.findViewById(R.id.event_id);
            holder.event_img_text = (TextView) convertView.findViewById(R.id.event_img_text);
            holder.web_url = (TextView) convertView.findViewById(R.id.web_url);
            holder.state = (TextView) convertView.findViewById(R.id.state);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every element must be an Event, because the cast at this point fails for any other type.
        final Event event = (Event) objectList.get(position);
        holder.event_name.setText(event.getActivityName());
        holder.event_id.setText(event.getActivityId());
        // A non-empty end time gives "start~end", for example "08:00~10:00". Otherwise only the
        // start time is shown.
        if (!event.getEndTime().isEmpty()) {
            holder.event_time.setText(event.getStartTime() + "~" + event.getEndTime());
        } else {
            holder.event_time.setText(event.getStartTime());
        }
        // The image and page address go into text views so that MineEventActivity.onItemClick can
        // read them back from the clicked row.
        holder.event_img_text.setText(event.getSmallUrl());
        holder.web_url.setText(event.getUrl());
        // Any other attend value clears the text, so a recycled row does not keep the text it
        // showed before.
        if ("0".equals(event.getAttend())) {
            holder.state.setText("等待审核");
        } else if ("1".equals(event.getAttend())) {
            holder.state.setText("报名成功");
        } else if ("2".equals(event.getAttend())) {
            holder.state.setText("报名失败");
        } else {
            holder.state.setText("");
        }

        // A new listener is attached on every bind and captures the event bound at that moment, so
        // a recycled row opens the event it currently shows, by id only.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MineEventDetailActivity.class);
                intent.putExtra("eventId", event.getActivityId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView event_name, event_time, event_id, event_img_text, web_url, state;
    }
}
