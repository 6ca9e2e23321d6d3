/*
 * Hosts three tab fragments in one container and switches among them from a bar of three text
 * views. onCreate builds the fragments or recovers them after recreation, and the index tab is
 * shown first. Each tab tap goes through resetbg, which greys all three labels and hides the
 * fragment held in the fragment field. It then adds the chosen fragment under its tag if the
 * manager lacks it, highlights its label and shows it. The fragment field is the shared state that
 * tells resetbg what to hide next. Back exits the app only when two presses arrive within two
 * seconds.
 */
package io.agora.report.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.openvcall.ui.BaseActivity;
import io.agora.report.common.ActivityCollector;
import io.agora.report.common.Common;
import io.agora.report.common.VersionCheck;
import io.agora.report.ui.fragment.IndexFragment;
import io.agora.report.ui.fragment.MeetFragment;
import io.agora.report.ui.fragment.MineFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_tab_main)
public class TabMainActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_tab_index)
    private TextView tvTabIndex;
    @ViewInject(R.id.tv_tab_meet)
    private TextView tvTabMeet;
    @ViewInject(R.id.tv_tab_mine)
    private TextView tvTabMine;
    @ViewInject(R.id.tab_fragment)
    private View view;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private IndexFragment indexFragment;
    private MeetFragment meetFragment;
    private MineFragment mineFragment;
    private Fragment fragment;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press always show the hint.
     */
    private long exitTime = 0;

    @Override
    protected void initUIandEvent() {
        tvTabIndex.setOnClickListener(this);
        tvTabMeet.setOnClickListener(this);
        tvTabMine.setOnClickListener(this);
    }

    @Override
    protected void deInitUIandEvent() {
    }

    //屏蔽按键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Example: with exitTime 7000, a press at 10000 is 3000 ms later, so it shows the
                // hint and records 10000. A second press at 11500 is 1500 ms later, at most 2000,
                // so ActivityCollector.finishAll is called. Returning false without calling super
                // keeps the first press from closing the screen.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    exitTime = System.currentTimeMillis();
                    Common.showToast("再按一次退出");
                    return false;
                } else {
                    ActivityCollector.finishAll();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        resetbg(v.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //检查更新
        VersionCheck.checkUpdate(this, new TabMainActivity());

        fragmentManager = getSupportFragmentManager();
        // With saved state, the manager has already re-created the fragments that were added, so
        // they are looked up by the tags used when adding them instead of being built again.
        if (savedInstanceState != null) {
            indexFragment = (IndexFragment) fragmentManager.findFragmentByTag("index");
            meetFragment = (MeetFragment) fragmentManager.findFragmentByTag("meet");
            mineFragment = (MineFragment) fragmentManager.findFragmentByTag("mine");
        } else {
            indexFragment = new IndexFragment();
            meetFragment = new MeetFragment();
            mineFragment = new MineFragment();
        }
        // A tab that was never opened is not restored.
        if (meetFragment == null) {
            meetFragment = new MeetFragment();
        }
        if (mineFragment == null) {
            mineFragment = new MineFragment();
        }

        transaction = fragmentManager.beginTransaction();
        if (savedInstanceState == null) {
            // Only the index tab is added up front. The other tabs are added by resetbg on their
            // first tap.
            transaction.add(R.id.tab_fragment, indexFragment, "index");
        } else {
            // Restored tabs are already added. The tab bar starts on the index tab again, so the
            // others are hidden.
            for (Fragment restored : fragmentManager.getFragments()) {
                transaction.hide(restored);
            }
        }
        // Within one transaction the show comes after the hides, so the index tab ends up visible.
        // The fragment field records it so the first tab tap knows what to hide.
        fragment = indexFragment;
        transaction.show(indexFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts every tab back to its grey icon and color before resetbg highlights one. setBounds is
     * needed because setCompoundDrawables draws with the drawable's current bounds, which are
     * empty for a freshly loaded drawable.
     */
    public void reset() {
        Drawable index = getResources().getDrawable(R.mipmap.tab_index);
        index.setBounds(0, 0, index.getMinimumWidth(), index.getMinimumHeight());
        tvTabIndex.setCompoundDrawables(null, index, null, null);
        tvTabIndex.setTextColor(getResources().getColor(R.color.gray));

        Drawable meet = getResources().getDrawable(R.mipmap.tab_meet);
        meet.setBounds(0, 0, meet.getMinimumWidth(), meet.getMinimumHeight());
        tvTabMeet.setCompoundDrawables(null, meet, null, null);
        tvTabMeet.setTextColor(getResources().getColor(R.color.gray));

        Drawable mine = getResources().getDrawable(R.mipmap.tab_mine);
        mine.setBounds(0, 0, mine.getMinimumWidth(), mine.getMinimumHeight());
        tvTabMine.setCompoundDrawables(null, mine, null, null);
        tvTabMine.setTextColor(getResources().getColor(R.color.gray));
    }

    public void resetbg(int id) {
        reset();
        // The hide is committed in its own transaction. A FragmentTransaction can be committed
        // only once, so a fresh one is begun for the add and show below.
        transaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            transaction.hide(fragment);
            transaction.commit();
        }
        transaction = fragmentManager.beginTransaction();

        switch (id) {
            case R.id.tv_tab_index:
                Drawable index = getResources().getDrawable(R.mipmap.tab_index_pre);
                index.setBounds(0, 0, index.getMinimumWidth(), index.getMinimumHeight());
                tvTabIndex.setCompoundDrawables(null, index, null, null);
                tvTabIndex.setTextColor(getResources().getColor(R.color.main));
                // The manager is asked first so a fragment restored after recreation is reused.
                // This avoids adding a second copy under the same tag.
                fragment = fragmentManager.findFragmentByTag("index");
                if (fragment == null) {
                    transaction.add(R.id.tab_fragment, indexFragment, "index");
                    fragment = indexFragment;
                }
                break;
            case R.id.tv_tab_meet:
                Drawable meet = getResources().getDrawable(R.mipmap.tab_meet_pre);
                meet.setBounds(0, 0, meet.getMinimumWidth(), meet.getMinimumHeight());
                tvTabMeet.setCompoundDrawables(null, meet, null, null);
                tvTabMeet.setTextColor(getResources().getColor(R.color.main));
                fragment = fragmentManager.findFragmentByTag("meet");
                if (fragment == null) {
                    transaction.add(R.id.tab_fragment, meetFragment, "meet");
                    fragment = meetFragment;
                }
                break;
            case R.id.tv_tab_mine:
                Drawable mine = getResources().getDrawable(R.mipmap.tab_mine_pre);
                mine.setBounds(0, 0, mine.getMinimumWidth(), mine.getMinimumHeight());
                tvTabMine.setCompoundDrawables(null, mine, null, null);
                tvTabMine.setTextColor(getResources().getColor(R.color.main));
                fragment = fragmentManager.findFragmentByTag("mine");
                if (fragment == null) {
                    transaction.add(R.id.tab_fragment, mineFragment, "mine");
                    fragment = mineFragment;
                }
                break;
        }

        // fragment now holds the selected tab, ready for the next call to hide. An id other than
        // the three tabs leaves it as the previous tab, which is hidden and then shown again.
        transaction.show(fragment);
        transaction.commit();
    }
}
