/*
 * Hosts three fragment tabs in one container and tracks the shown one in currentTab. InitView
 * publishes the screen in the static field and builds tabViews in the same order as the TAB_
 * indexes. InitData first recovers any restored fragments by their "tab" + index tags, then shows
 * home. showTab hides the current tab, then adds or shows the target and recolours the tab labels.
 * Activity results go to every tab created so far.
 */
package com.lordenor.buildhome.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.ui.fragment.BaseFragment;
import com.lordenor.buildhome.ui.fragment.FollowFragment;
import com.lordenor.buildhome.ui.fragment.MainNewFragmentV;
import com.lordenor.buildhome.ui.fragment.MineFragment;

/**
 * The main screen: the home, follow and mine tabs, switched with hide/show (each is added the first
 * time it is shown), and the publish button. Activity results are handed on to the tabs.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These indexes address tabs and tabViews and form the fragment tag "tab" + index, so all
     * three must keep the same order.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_FOLLOW = 1;
    private static final int TAB_MINE = 2;

    /** The live main screen. */
    public static Activity activity;

    @ViewClick(R.id.main_tab_home)
    @ViewInject(R.id.main_tab_home)
    private TextView main_tab_home;
    @ViewClick(R.id.main_tab_follow)
    @ViewInject(R.id.main_tab_follow)
    private TextView main_tab_follow;
    @ViewClick(R.id.main_tab_mine)
    @ViewInject(R.id.main_tab_mine)
    private TextView main_tab_mine;
    @ViewClick(R.id.main_publish)
    private View main_publish;

    /**
     * A slot stays null until that tab is first shown or found restored; showTab relies on null to
     * choose add over show.
     */
    private final BaseFragment[] tabs = new BaseFragment[3];
    private TextView[] tabViews;
    /**
     * -1 means nothing is shown yet. The first showTab call therefore hides nothing, and the early
     * return cannot skip it.
     */
    private int currentTab = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void InitView() {
        activity = this;
        setHeadVisibility(View.GONE);
        tabViews = new TextView[]{main_tab_home, main_tab_follow, main_tab_mine};
    }

    @Override
    public void InitData() {
        // A recreated screen finds its restored tabs by tag and hides them, so none is added twice.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // The tag must match the one showTab adds with. After recreation currentTab is still
            // -1, so showTab(TAB_HOME) then shows the restored home fragment instead of adding a
            // second one.
            tabs[i] = (BaseFragment) getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (tabs[i] != null) {
                transaction.hide(tabs[i]);
            }
        }
        transaction.commit();
        showTab(TAB_HOME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_home:
                showTab(TAB_HOME);
                break;
            case R.id.main_tab_follow:
                showTab(TAB_FOLLOW);
                break;
            case R.id.main_tab_mine:
                showTab(TAB_MINE);
                break;
            case R.id.main_publish:
                startActivity(new Intent(this, CaseMainActivity.class));
                break;
        }
    }

    private void showTab(int index) {
        // Tapping the tab that is already shown does nothing.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabs[currentTab]);
        }
        boolean first = tabs[index] == null;
        if (first) {
            // For example, index 1 creates a FollowFragment. Any index other than 0 or 1 falls
            // through to MineFragment.
            tabs[index] = index == TAB_HOME ? new MainNewFragmentV()
                    : index == TAB_FOLLOW ? new FollowFragment() : new MineFragment();
            transaction.add(R.id.main_container, tabs[index], "tab" + index);
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commit();
        // MineFragment looks up the project only in onHiddenChanged, which its first show does not call.
        if (first && index == TAB_MINE) {
            MineFragment.GetHomePageList();
        }
        // tabViews[i] belongs to tab i, so exactly one label is selected and accent-coloured; the
        // others turn gray.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
            tabViews[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.colorAccent : R.color.base_text_gray));
        }
        // currentTab is updated only after the transaction, so the next call hides this tab.
        currentTab = index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every created tab gets each result whatever the request code. Tabs not yet created get
        // nothing.
        for (BaseFragment tab : tabs) {
            if (tab != null) {
                tab.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer MainActivity may already have replaced the static reference, and an older
        // instance being destroyed must not clear it.
        if (activity == this) {
            activity = null;
        }
    }
}
