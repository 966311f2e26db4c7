/*
 * Serves as the common base for the app's fragments: onCreateView opens the BuildHome shared
 * preferences, inflates the subclass layout, injects annotated views, then calls InitView and
 * InitData. Runtime permission checks and their results both go through one PermissionHelper.
 * Subclasses can listen for broadcast actions through a single receiver that onDestroy
 * unregisters. When a first page comes back empty, a placeholder view is shown inside a refresh
 * layout.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjj.MaterialRefreshLayout;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.AutoInject;
import com.lordenor.buildhome.utils.PermissionHelper;

import java.util.List;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach by casting the context, so a host that is not an AppCompatActivity fails
     * with ClassCastException.
     */
    public AppCompatActivity mActivity;

    /**
     * Created on the first registerReceiver call and reused; each call registers it again with a
     * new filter.
     */
    public InternalReceiver internalReceiver;
    protected View view;
    protected SharedPreferences sp;
    protected SharedPreferences.Editor editor;
    /**
     * Created in onCreate, so checkPermisson and the result forwarding depend on onCreate having
     * run.
     */
    private PermissionHelper mPermissionHelper;
    public View emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionHelper = new PermissionHelper(this);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses read and write the same BuildHome preferences through sp and editor, which is
        // how steps share saved answers.
        sp = getActivity().getSharedPreferences("BuildHome", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Inflation, injection and both init callbacks run on every call, a restored fragment's
        // included. InitView always runs before InitData.
        view = inflater.inflate(getLayoutId(), container, false);
        AutoInject.get(this, view).autoInjectAllFragment();
        InitView();
        InitData();
        return view;
    }

    /**
     * Returns the root kept from onCreateView, which is null before the first inflation.
     */
    @Override
    public View getView() {
        return view;
    }

    public abstract int getLayoutId();

    public abstract void InitView();

    public abstract void InitData();


    public void checkPermisson(PermissionHelper.OnPermissionListener listener, String... permissions) {
        mPermissionHelper.checkPermisson(listener, permissions);
    }

    @Override

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // The helper gets the result after the framework, so it can call the waiting listener's
        // agree or denied method.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A null array registers nothing; each listed action goes into one filter for the shared
     * receiver.
     */
    protected final void registerReceiver(String[] actions) {
        if (actions == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }

        if (internalReceiver == null)
            internalReceiver = new InternalReceiver();
        getActivity().registerReceiver(internalReceiver, filter);
    }

    // Override to handle the actions registered via registerReceiver
    protected void handleReceiver(Context context, Intent intent) {
    }

    private class InternalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are dropped before handleReceiver sees them.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            handleReceiver(context, intent);
        }
    }
    @Override

    public void onDestroy() {

        super.onDestroy();

        // Unregisters only when registerReceiver created a receiver, on the same activity it was
        // registered with.
        if (internalReceiver != null) {

            getActivity().unregisterReceiver(internalReceiver);

        }

    }

    /**
     * Shows the placeholder only for an empty first page; an empty later page or any non-empty
     * page hides it if it exists, so 0 items with pageNo 2 leaves the list showing.
     */
    public void autoShowEmptyView(MaterialRefreshLayout pfl,List dataList,int pageNo){
        if(dataList.size()==0&&pageNo==1){
            showEmptyText(pfl);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            if(emptyView!=null){
                emptyView.setVisibility(View.GONE);
            }
        }
    }
    private void showEmptyText(MaterialRefreshLayout pfl) {

        // Inflated and added to the refresh layout only once; later calls reuse the same view.
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_show, null);
            pfl.addView(emptyView);
        }
    }


}
