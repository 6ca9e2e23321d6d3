/*
 * Stacks, top to bottom, a centered header text, a ListView that takes all the leftover height,
 * and a centered footer text. Callers fill the list through getListView and hide the header or
 * footer through the setters.
 */
package io.agora.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list between a refresh header and a load-more footer.
 */
public class PullDownView extends LinearLayout {
    private TextView header;
    private ListView listView;
    private TextView footer;

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The order of the addView calls sets the vertical order: header, list, then footer.
        header = addText(context, "正在刷新...");
        listView = new ListView(context);
        // Height 0 with weight 1 makes the list fill whatever space the two wrap-content texts
        // leave.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = addText(context, "加载更多");
    }

    private TextView addText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public ListView getListView() {
        return listView;
    }

    public void setHideHeader() {
        header.setVisibility(View.GONE);
    }

    public void setHideFooter() {
        footer.setVisibility(View.GONE);
    }

    /**
     * 刷新结束，收起刷新提示
     */
    public void RefreshComplete() {
        // Only ever sets GONE; nothing in this class shows the header again.
        header.setVisibility(View.GONE);
    }
}
