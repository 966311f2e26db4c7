/*
 * Stand-in for the NetEase NIM UIKit BaseQuickAdapter: a RecyclerView adapter over a caller-owned list
 * (kept by reference), with an empty view, a footer and an automatic "load more" row.
 * Positions: the rows (or the empty view when the list is empty), then the footer, then the load-more row.
 */
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int LOADING_VIEW = 4098;
    public static final int FOOTER_VIEW = 4099;
    public static final int EMPTY_VIEW = 4100;

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_END = 2;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    private final RecyclerView recyclerView;
    private final int layoutResId;
    private final List<T> data;
    private View emptyView;
    private View footerView;
    private TextView loadMoreView;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable = true;
    private int autoLoadMoreSize = 1;
    private int loadMoreStatus = STATUS_DEFAULT;

    public BaseQuickAdapter(RecyclerView recyclerView, List<T> data) {
        this(recyclerView, 0, data);
    }

    public BaseQuickAdapter(RecyclerView recyclerView, int layoutResId, List<T> data) {
        this.recyclerView = recyclerView;
        this.mContext = recyclerView.getContext();
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item, int position, boolean isScrolling);

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnable = enable;
        notifyDataSetChanged();
    }

    /** Asks for more once a row this close to the end is bound. */
    public void setAutoLoadMoreSize(int size) {
        autoLoadMoreSize = size;
    }

    public void loadMoreComplete() {
        setLoadMoreStatus(STATUS_DEFAULT);
    }

    public void loadMoreFail() {
        // Failing only resets the status to default, like loadMoreComplete, so the next bind near
        // the end asks again by itself. BRVAH-style adapters instead show a failed row that
        // retries when tapped.
        setLoadMoreStatus(STATUS_DEFAULT);
    }

    public void loadMoreEnd() {
        setLoadMoreStatus(STATUS_END);
    }

    public List<T> getData() {
        return data;
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addData(List<T> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        // A second call replaces the one footer here, while BRVAH-style adapters add each footer
        // view to a footer layout, so earlier footers stay.
        footerView = view;
        notifyDataSetChanged();
    }

    private boolean showEmpty() {
        return emptyView != null && data.isEmpty();
    }

    private boolean showLoadMore() {
        return loadMoreListener != null && loadMoreEnable && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return (showEmpty() ? 1 : data.size()) + (footerView != null ? 1 : 0) + (showLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int body = showEmpty() ? 1 : data.size();
        if (position < body) {
            return showEmpty() ? EMPTY_VIEW : 0;
        }
        return footerView != null && position == body ? FOOTER_VIEW : LOADING_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == EMPTY_VIEW) {
            view = emptyView;
        } else if (viewType == FOOTER_VIEW) {
            view = footerView;
        } else if (viewType == LOADING_VIEW) {
            view = getLoadMoreView();
        } else {
            return (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == 0) {
            convert(holder, data.get(position), position, recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE);
        }
        if (showLoadMore() && loadMoreStatus == STATUS_DEFAULT && position >= getItemCount() - autoLoadMoreSize) {
            setLoadMoreStatus(STATUS_LOADING);
            recyclerView.post(() -> loadMoreListener.onLoadMoreRequested());
        }
    }

    private TextView getLoadMoreView() {
        if (loadMoreView == null) {
            loadMoreView = new TextView(mContext);
            loadMoreView.setGravity(Gravity.CENTER);
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            loadMoreView.setPadding(pad, pad, pad, pad);
            setLoadMoreStatus(loadMoreStatus);
        }
        return loadMoreView;
    }

    private void setLoadMoreStatus(int status) {
        loadMoreStatus = status;
        if (loadMoreView != null) {
            loadMoreView.setText(status == STATUS_LOADING ? "加载中…" : status == STATUS_END ? "没有更多了" : "");
        }
    }
}
