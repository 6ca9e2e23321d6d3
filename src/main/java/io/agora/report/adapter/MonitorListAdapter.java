/*
 * Shows a list of Monitor items in rows inflated from item_monitor_details, and reuses recycled
 * rows through a ViewHolder kept in each row's tag. Each row gets the monitor's name, and isError
 * picks between a normal label with main-colour backgrounds and an abnormal label with red
 * backgrounds, applied to both the state text and the state dot. The list is kept as passed in,
 * not copied.
 */
package io.agora.report.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.report.entity.Monitor;

import java.util.List;

public class MonitorListAdapter extends BaseAdapter {

    private Activity activity;
    private List<Monitor> monitorList;

    private LayoutInflater inflater;

    public MonitorListAdapter(Activity activity, List<Monitor> list) {
        this.activity = activity;
        this.monitorList = list;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return monitorList.size();
    }

    @Override
    public Object getItem(int position) {
        return monitorList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position itself.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only a null view is inflated; otherwise the holder is read back from the tag set when
        // that row was first created.
        if (view == null) {
            view = inflater.inflate(R.layout.item_monitor_details, null, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final Monitor monitor = monitorList.get(position);


        viewHolder.tvName.setText(monitor.getName());
        // Both branches set the text and both backgrounds, so a recycled row never keeps the
        // previous monitor's styling.
        if (!monitor.isError()) {
            viewHolder.tvState.setText("正常");
            viewHolder.tvState.setBackgroundResource(R.drawable.shape_bg_main);
            viewHolder.ivState.setBackgroundResource(R.drawable.shape_circle_main);
        } else {
            viewHolder.tvState.setText("异常");
            viewHolder.tvState.setBackgroundResource(R.drawable.shape_bg_abnormal_red);
            viewHolder.ivState.setBackgroundResource(R.drawable.shape_circle_red);
        }
        return view;
    }

    /**
     * Caches the name text, the state dot and the state text so rebinding avoids view lookups.
     */
    public class ViewHolder {
        TextView tvName;
        ImageView ivState;
        TextView tvState;

        public ViewHolder(View itemView) {
            tvName = itemView.findViewById(R.id.item_tv_monitor_name);
            ivState = itemView.findViewById(R.id.item_iv_monitor_state);
            tvState = itemView.findViewById(R.id.item_tv_monitor_state);

        }
    }


}
