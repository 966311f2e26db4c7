/*
 * newBuilder returns a builder bound to this instance. setRefreshLayout stores the layout in the
 * outer object, so setCanLoadMode and finishrefresh work only after it has run. build applies the
 * load-more flag and forwards the layout's two callbacks to the listener.
 */
package com.lordenor.buildhome.utils;

import android.content.Context;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

/**
 * Wires a MaterialRefreshLayout to a RefreshListenser: pull down calls refreshdata(), pull up
 * (when load-more is on) calls loadrefreshdata().
 */
public class RefreshUtils {
    private MaterialRefreshLayout refreshLayout;

    public Builder newBuilder(Context context) {
        // The context argument is not used.
        return new Builder();
    }

    public void setCanLoadMode(boolean canLoadMore) {
        // Turns pull-up loading on or off after build.
        refreshLayout.setLoadMore(canLoadMore);
    }

    /** Ends both the refresh and the load-more animation. */
    public void finishrefresh() {
        refreshLayout.finishRefresh();
        // Both are called, so one call ends whichever animation is running.
        refreshLayout.finishRefreshLoadMore();
    }

    /**
     * Inner rather than static, so each builder writes into the RefreshUtils that created it.
     */
    public class Builder {
        /**
         * Defaults to false, so pull-up stays off unless setLoadMore(true) is called.
         */
        private boolean loadMore;

        public Builder setRefreshLayout(MaterialRefreshLayout layout) {
            refreshLayout = layout;
            return this;
        }

        public Builder setLoadMore(boolean loadMore) {
            this.loadMore = loadMore;
            return this;
        }

        public void build(final RefreshListenser listener) {
            refreshLayout.setLoadMore(loadMore);
            refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
                @Override
                public void onRefresh(MaterialRefreshLayout layout) {
                    listener.refreshdata();
                }

                @Override
                public void onRefreshLoadMore(MaterialRefreshLayout layout) {
                    listener.loadrefreshdata();
                }
            });
        }
    }

    public interface RefreshListenser {
        void refreshdata();

        void loadrefreshdata();
    }
}
