/*
 * Sets up the list in InitData. The layout manager and divider come from overridable factories.
 * The swipe menu, menu click, move and state listeners are attached before the subclass's init()
 * runs. A swipe reveals one delete item per row, a drag tints the row, and the subclass decides
 * what moving and deleting do to its data.
 */
package com.lordenor.buildhome.ui.activitys;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lordenor.buildhome.R;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

/**
 * The activity twin of BaseDragFragment: a SwipeRecyclerView list with drag-to-move and a
 * right-hand "delete" menu on each item, whose click goes to menuOnclick. Subclasses supply init,
 * the move listener and the menu action.
 */
public abstract class BaseDragActivity extends BaseActivity {
    protected SwipeRecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Both are built in InitData, so they are null until then.
     */
    protected RecyclerView.ItemDecoration mItemDecoration;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_drag;
    }

    /**
     * Left empty, because the list is set up in InitData.
     */
    @Override
    public void InitView() {

    }

    @Override
    public void InitData() {
        // The factories run first, so overrides of createLayoutManager or createItemDecoration
        // take effect.
        mLayoutManager = createLayoutManager();
        mItemDecoration = createItemDecoration();
        mRecyclerView = (SwipeRecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mRecyclerView.setOnItemMenuClickListener(mItemMenuClickListener);
        // getItemMoveListener() is called only once, here; a listener built later is not picked
        // up.
        mRecyclerView.setOnItemMoveListener(getItemMoveListener());
        mRecyclerView.setOnItemStateChangedListener(mOnItemStateChangedListener);
        // init() runs last, when the view already has every listener, so subclasses can set their
        // adapter here.
        init();
    }

    protected abstract void init();

    protected abstract OnItemMoveListener getItemMoveListener();

    /**
     * Highlights an item while it is dragged and restores its background when released.
     */
    private OnItemStateChangedListener mOnItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Other action states, such as a swipe, leave the background as it is.
            if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white_pressed));
            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                ViewCompat.setBackground(viewHolder.itemView, ContextCompat.getDrawable(mContext, R.drawable.select_white));
            }
        }
    };

    /**
     * Default vertical LinearLayoutManager; override it for grids or other layouts.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Draws dividers in line_color between rows.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DefaultItemDecoration(ContextCompat.getColor(this, R.color.line_color));
    }

    /**
     * Receives the adapter position of the row whose delete item was tapped, after its menu has
     * closed.
     */
    protected abstract void menuOnclick(int adapterPosition);

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        // Every row gets the same menu whatever its position, and the left menu stays empty.
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            rightMenu.addMenuItem(new SwipeMenuItem(mContext)
                    .setBackgroundColor(Color.RED)
                    .setText(R.string.base_drag_delete)
                    .setTextColor(Color.WHITE)
                    .setWidth(getResources().getDimensionPixelSize(R.dimen.base_drag_menu_width))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
        }
    };

    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // The swipe menu is closed before the subclass handles the click.
            menuBridge.closeMenu();
            menuOnclick(adapterPosition);
        }
    };
}
