/*
 * Binds a list of Event objects to rows showing an image, price text, name, time range and a "new"
 * badge. The badge comes from EventDBManager: an activity id not yet stored there shows it.
 * Tapping a row stores the id, hides the badge and opens EventSignDetailActivity with that id.
 * Several TextViews in each row also hold the raw price, id, image URL, web URL and state copied
 * from the event.
 */
package com.runner.org.event;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.Event;
import com.runner.org.event.db.EventDBManager;
import com.runner.org.util.base.BaseMethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表适配器
 */
public class EventSignListAdapter extends BaseAdapter {
    /**
     * Every element must be an Event, because getView casts each one. Passing null to the
     * constructor keeps this empty list.
     */
    public List<Object> objectList = new ArrayList<Object>();
    public Context context;
    ViewHolder holder;
    EventDBManager manager;

    public EventSignListAdapter(Context context, List<Object> objects, EventDBManager manager) {
        super();
        this.context = context;
        if (objects != null) {
            this.objectList = objects;
        }
        this.manager = manager;
    }

    /**
     * Only swaps the list reference; rows show the new data only after the adapter is notified of
     * the change.
     */
    public void setListData(List<Object> eventModels) {
        this.objectList = eventModels;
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
        // Rows are inflated once and then recycled. The ViewHolder stored in the tag avoids
        // repeating findViewById on recycled rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_event_sign, null);
            holder.event_img = (ImageView) convertView.findViewById(R.id.event_img);
            holder.event_img_new = (ImageView) convertView.findViewById(R.id.event_img_new);
            holder.event_name = (TextView) convertView.findViewById(R.id.event_name);
            holder.event_price = (TextView) convertView.findViewById(R.id.event_price);
            holder.event_realPrice = (TextView) convertView.findViewById(R.id.event_realPrice);
            holder.event_time = (TextView) convertView.findViewById(R.id.event_time);
            holder.event_re = (RelativeLayout) convertView.findViewById(R.id.event_re);
            holder.event_id = (TextView) convertView.findViewById(R.id.event_id);
            holder.event_img_text = (TextView) convertView.findViewById(R.id.event_img_text);
            holder.web_url = (TextView) convertView.findViewById(R.id.web_url);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 图片宽为屏幕宽，高为宽的一半
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.event_img.getLayoutParams();
        // The height is half the width, using integer division. A w1 of 1080 gives a 1080 x 540
        // image, and 1081 also gives a height of 540.
        params.width = BaseMethodUtil.getIns(context).w1;
        params.height = params.width / 2 * 1;
        holder.event_img.setLayoutParams(params);

        final Event event = (Event) objectList.get(position);
        ImageLoaderApp.getIns(R.mipmap.default_bg).display(event.getSmallUrl(), holder.event_img, 0);
        // A real price of exactly "0" shows the free sign-up label. Otherwise a price such as "50"
        // is shown as a per-person price of 50 yuan.
        holder.event_price.setText("0".equals(event.getRealPrice()) ? "免费报名" : "每人: " + event.getRealPrice() + "元");
        holder.event_realPrice.setText(event.getRealPrice());
        holder.event_name.setText(event.getActivityName());
        holder.event_id.setText(event.getActivityId());
        // An empty end time shows only the start time; otherwise the text is start~end. getEndTime
        // must not return null here.
        if (!event.getEndTime().isEmpty()) {
            holder.event_time.setText(event.getStartTime() + "~" + event.getEndTime());
        } else {
            holder.event_time.setText(event.getStartTime());
        }
        holder.event_img_text.setText(event.getSmallUrl());// 活动的Logo
        holder.web_url.setText(event.getUrl());// 网址

        holder.state.setText(event.getState());// 是否参加活动

        // The database is queried on every bind, so the badge matches the stored ids even on
        // recycled rows.
        final boolean isOpen = manager.queryHasEvent(event.getActivityId());
        if (isOpen) {
            holder.event_img_new.setVisibility(View.GONE);
        } else {
            holder.event_img_new.setVisibility(View.VISIBLE);
        }
        // A fresh listener is set on every bind, so a recycled row opens the event it is currently
        // showing.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isOpen) {
                    // Storing the id before opening the detail page keeps the badge hidden the
                    // next time the list is drawn.
                    manager.add(event.getActivityId());
                    holder.event_img_new.setVisibility(View.GONE);
                }
                Intent intent = new Intent(context, EventSignDetailActivity.class);
                intent.putExtra("eventId", event.getActivityId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView event_img, event_img_new;
        TextView event_name;
        TextView event_price;
        TextView event_realPrice;
        TextView event_time;
        TextView event_id;
        TextView event_img_text;
        TextView web_url;
        TextView state;
        RelativeLayout event_re;
    }
}
