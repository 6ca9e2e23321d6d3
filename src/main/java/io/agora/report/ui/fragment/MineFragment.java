/*
 * Builds the account menu: a fixed title, buttons that open the park, scenic, contact and password
 * screens, and a logout button that opens a confirmation dialog. xUtils injects the views in
 * onCreateView, then initView sets the title and routes the clickable views to onClick, which
 * chooses the action by view id.
 */
package io.agora.report.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.Utils;
import io.agora.report.ui.mine.ContactActivity;
import io.agora.report.ui.mine.ParkActivity;
import io.agora.report.ui.mine.PwdActivity;
import io.agora.report.ui.mine.ScenicActivity;
import io.agora.report.view.AlwaysMarqueeTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mine)
public class MineFragment  extends Fragment implements View.OnClickListener{
    @ViewInject(R.id.tv_mine_title)
    private AlwaysMarqueeTextView tvTitle;
    @ViewInject(R.id.ll_mine_exit)
    private LinearLayout llExit;//退出登录
    @ViewInject(R.id.tv_mine_report)
    private TextView tvReport;//上报数据
    @ViewInject(R.id.tv_mine_park)
    private TextView tvPark;//停车场信息
    @ViewInject(R.id.tv_mine_scenic)
    private TextView tvScenic;//景区信息
    @ViewInject(R.id.tv_mine_contact)
    private TextView tvContact;//联系人
    @ViewInject(R.id.tv_mine_pwd)
    private TextView tvPwd;//密码修改
    /**
     * Set in onCreateView so onViewCreated skips a second injection.
     */
    private boolean injected = false;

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
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after injection has run, so the fields initView uses are already bound.
        initView();
    }

    public void initView(){
        tvTitle.setText("景区中心");
        llExit.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        tvPark.setOnClickListener(this);
        tvScenic.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvPwd.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The park and scenic screens get type 1 in their bundle; the contact and password screens
        // open with no extras.
        switch (v.getId()) {
            case R.id.tv_mine_park:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 1);
                Utils.goToOtherClass(getActivity(), ParkActivity.class, bundle1);
                break;
            case R.id.tv_mine_scenic:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", 1);
                Utils.goToOtherClass(getActivity(), ScenicActivity.class, bundle2);
                break;
            case R.id.ll_mine_exit:
                //退出登录
                ShowDialog.ExitMeetingDialog(getActivity(), "您是否确定退出登录？", 2);
                break;
            case R.id.tv_mine_contact:
                Utils.goToOtherClass(getActivity(), ContactActivity.class);
                break;
            case R.id.tv_mine_pwd:
                Utils.goToOtherClass(getActivity(), PwdActivity.class);
                break;
        }
    }
}
