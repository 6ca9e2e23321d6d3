/*
 * Lists the account's meetings, grouped by type on the server, and fetches them again each time
 * the fragment resumes or the no-data view is tapped. initView runs whenever the view is created:
 * it binds an adapter to meetingList and hides the pull list's header and footer. getData sends
 * findMeetingList with the stored user key, flattens the grouped reply into meetingList and uses
 * the ViewAnimator to show either the list (child 0) or the no-data view (child 1).
 */
package io.agora.report.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewAnimator;

import io.agora.openvcall.R;
import io.agora.report.adapter.MeetingListAdapter;
import io.agora.report.common.Common;
import io.agora.report.common.Log;
import io.agora.report.common.SpFile;
import io.agora.report.entity.Meeting;
import io.agora.report.http.RequestData;
import io.agora.report.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_meet)
public class MeetFragment extends Fragment implements View.OnClickListener, PullDownView.OnPullDownListener {
    private boolean injected = false;
    @ViewInject(R.id.animator_meet)
    private ViewAnimator animatorMeet;
    @ViewInject(R.id.pull_meet_list)
    private PullDownView pullMeetList;//会议列表
    /**
     * Read from the userkey preference in initView, so a change to the key is picked up only when
     * the view is created again.
     */
    private String userKey = "";
    private ListView listView;
    private MeetingListAdapter adapter;
    @ViewInject(R.id.ll_include_no_data)
    private LinearLayout llNoData;//无数据刷新
    /**
     * getData changes this list in place and then notifies the adapter built on it.
     */
    private List<Meeting> meetingList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        injected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            x.view().inject(this, getView());
        }
        // Runs on each view creation, so a recreated view gets a new adapter over the same list.
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //设置监听事件等等
    public void initView() {
        userKey = SpFile.getString("userkey");
        adapter = new MeetingListAdapter(getActivity(), meetingList);
        llNoData.setOnClickListener(this);
        listView = pullMeetList.getListView();
        listView.setAdapter(adapter);
        // Both pull areas are hidden, so the list cannot be pulled to refresh. Reloading happens
        // on resume or by tapping the no-data view.
        pullMeetList.setHideFooter();
        pullMeetList.setHideHeader();
    }

    //设置会议列表
    public void getData() {
        // The first two arguments are sent as empty strings; only the user key varies between
        // calls.
        RequestData.findMeetingList("", "", userKey, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Cleared, and the adapter told, as each reply arrives, so rows from an earlier
                // load never mix with new ones.
                meetingList.clear();
                adapter.notifyDataSetChanged();
                Log.e(result);
                // The pull list's refresh state ends before parsing, so it ends even when parsing
                // fails.
                pullMeetList.RefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code "1" with empty data and any code other than "0" both end on the no-data
                    // view; only code "0" reaches the parsing branch.
                    if (jsonObject.getString("code").equals("1") && !Common.isNotNull(jsonObject.getString("data"))) {
                        animatorMeet.setDisplayedChild(1);
                    } else if (jsonObject.getString("code").equals("0")) {
                        // data is an array of groups, each holding a type label and its own
                        // meeting array.
                        JSONArray array = jsonObject.getJSONArray("data");
                        //获取数据成功
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                JSONArray meetingListArray = object.getJSONArray("meeting");

                                if (meetingListArray.length() > 0) {
                                    for (int k = 0; k < meetingListArray.length(); k++) {
                                        JSONObject meetingObject = meetingListArray.getJSONObject(k);
                                        Meeting meeting = new Meeting();
                                        // Each meeting takes its group's type text as typeName,
                                        // next to its own int type, so the two-level reply becomes
                                        // one flat list. For example, groups holding 2 and 1
                                        // meetings give 3 rows, in reply order.
                                        meeting.setTypeName(object.getString("type"));
                                        meeting.setId(meetingObject.getInt("id"));
                                        meeting.setName(meetingObject.getString("name"));
                                        meeting.setSubText(meetingObject.getString("subText"));//描述
                                        meeting.setHostName(meetingObject.getString("hostName"));
                                        meeting.setBeginTime(meetingObject.getString("beginTime"));
                                        meeting.setLastTime(meetingObject.getString("lastTime"));
                                        meeting.setType(meetingObject.getInt("type"));
                                        meeting.setState(meetingObject.getInt("state"));//状态
                                        meetingList.add(meeting);
                                        Log.e(meetingList.toString());
                                    }
                                }
                            }
                        }
                        Log.e(meetingList.toString());
                        // The adapter is notified of new rows only when there are some to show.
                        // Otherwise the no-data view covers the list.
                        if (meetingList.size() > 0) {
                            animatorMeet.setDisplayedChild(0);
                            adapter.notifyDataSetChanged();
                        } else {
                            animatorMeet.setDisplayedChild(1);
                        }
                    } else {
                        // Covers codes other than "0" and "1", as well as code "1" with non-empty
                        // data.
                        animatorMeet.setDisplayedChild(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error shows the no-data view; rows added before the error stay in
                    // meetingList but are hidden.
                    animatorMeet.setDisplayedChild(1);
                }
                Log.e(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pullMeetList.RefreshComplete();
                // On a network error the list is not cleared, so rows from the last load stay in
                // the adapter behind the no-data view.
                animatorMeet.setDisplayedChild(1);
                Common.showToast("网络连接错误！");
            }

            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to use a cached reply in place of the network
                // one.
                return false;
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the list from the server.
        getData();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {

    }

    @Override
    public void onClick(View v) {

        // Only the no-data view registers this listener, so any click here retries getData.
        getData();
    }
}
