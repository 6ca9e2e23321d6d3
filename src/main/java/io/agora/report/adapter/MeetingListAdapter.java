/*
 * Binds a list of Meeting objects to rows inflated from item_meet, and reuses recycled rows
 * through a ViewHolder kept in each row's tag. Each bind sets the title and host text, then styles
 * a status label and an entry button by the meeting's state: 1 is running, 2 is about to start and
 * 3 has ended. The entry button's click listener opens the enter-meeting dialog only while the
 * meeting's state is 1. The list is kept as passed in, so callers who change it must tell the
 * owning list view to refresh.
 */
package io.agora.report.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.report.common.Log;
import io.agora.report.common.ShowDialog;
import io.agora.report.entity.Meeting;

import java.util.List;

public class MeetingListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;


    /**
     * This list is not copied; getCount and getView read it directly, so a null list throws on the
     * first getCount.
     */
    private List<Meeting> meetingList;

    public MeetingListAdapter(Activity activity, List<Meeting> list) {
        this.activity = activity;
        this.meetingList = list;
        inflater = LayoutInflater.from(activity);
    }

    public int getCount() {
        return meetingList.size();
    }

    /**
     * The row id is just the position, so ids are not stable when the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return meetingList.get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is stored in the tag for later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_meet, null, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Meeting meeting = meetingList.get(position);

        viewHolder.tvTitle.setText(meeting.getName());
        viewHolder.tvHost.setText("会议发起者：" + meeting.getHostName());
        Log.e(meeting.toString());
        // A state other than 1, 2 or 3 matches no branch, so a recycled row keeps the label,
        // button text and colours from the meeting it showed before.
        if (meeting.getState() == 1) {
            viewHolder.tvEntry.setFocusable(true);
            viewHolder.tvState.setText("正在进行");
            viewHolder.tvState.setBackgroundResource(R.mipmap.table_start);

            viewHolder.tvEntry.setText("进入");
            viewHolder.tvEntry.setBackgroundResource(R.drawable.f_circle_blue);
            viewHolder.tvEntry.setTextColor(activity.getResources().getColor(R.color.main));
        } else if (meeting.getState() == 2) {
            viewHolder.tvEntry.setFocusable(false);
            viewHolder.tvState.setText("即将开始");
            viewHolder.tvState.setBackgroundResource(R.mipmap.table_soon);

            viewHolder.tvEntry.setText("等待");
            viewHolder.tvEntry.setBackgroundResource(R.mipmap.circle_gray);
            viewHolder.tvEntry.setTextColor(activity.getResources().getColor(R.color.gray));
        } else if (meeting.getState() == 3) {
            viewHolder.tvEntry.setFocusable(false);
            viewHolder.tvState.setText("已经结束");
            viewHolder.tvState.setBackgroundResource(R.mipmap.table_done);

            viewHolder.tvEntry.setText("结束");
            viewHolder.tvEntry.setBackgroundResource(R.mipmap.circle_gray);
            viewHolder.tvEntry.setTextColor(activity.getResources().getColor(R.color.gray));
        }

        // Each bind replaces the previous listener with one that captures this row's meeting, and
        // the state is checked again when the click happens.
        viewHolder.tvEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meeting.getState() == 1) {
                    Log.e(meeting.toString());
                    ShowDialog.EnterMeetingDialog(activity, meeting);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the four TextViews of a row, so reused rows skip findViewById.
     */
    public class ViewHolder {
        TextView tvTitle;
        TextView tvHost;
        TextView tvState;
        TextView tvEntry;

        public ViewHolder(View itemView) {
            tvTitle = itemView.findViewById(R.id.tv_item_live_title);
            tvHost = itemView.findViewById(R.id.tv_item_live_host);
            tvState = itemView.findViewById(R.id.tv_item_live_state);
            tvEntry = itemView.findViewById(R.id.tv_item_live_entry);


        }
    }

}
