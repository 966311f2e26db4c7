/*
 * Provides a base for fragments that show a list with swipe menus and drag-to-reorder. InitData
 * wires a SwipeRecyclerView with a layout manager and divider from overridable factories, a
 * menu-click listener and a drag-state highlighter, then calls the subclass's init. Subclasses
 * supply the move listener and the menu handler. A menu click closes the swipe menu and then
 * passes the adapter position to menuOnclick.
 */
package com.lordenor.buildhome.ui.fragment;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;
import com.lordenor.buildhome.R;

public abstract class BaseDragFragment extends BaseFragment {
    protected SwipeRecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView.ItemDecoration mItemDecoration;
    @Override
    public int getLayoutId() {
        return R.layout.activity_base_drag;
    }

    @Override
    public void InitView() {

    }
    @Override
    public void InitData() {
        mLayoutManager = createLayoutManager();
        mItemDecoration = createItemDecoration();
        // Looked up from the root view kept by BaseFragment, which calls InitData only after
        // inflation and injection.
        mRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setOnItemMenuClickListener(mItemMenuClickListener);
        // getItemMoveListener is asked once, here, during setup.
        mRecyclerView.setOnItemMoveListener(getItemMoveListener());
        mRecyclerView.setOnItemStateChangedListener(mOnItemStateChangedListener);
        // init runs last, after the list is fully wired, so subclasses can attach adapters and
        // data to a ready list.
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
            if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_pressed));
            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_SWIPE) {
                // nothing to do while swiping
            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                ViewCompat.setBackground(viewHolder.itemView,ContextCompat.getDrawable(getContext(), R.drawable.select_white));
            }
        }
    };

    /**
     * Vertical linear list by default; override to change the arrangement.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Divider drawn in the shared line color; override to change it.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DefaultItemDecoration(ContextCompat.getColor(getContext(), R.color.line_color));
    }
    protected abstract void menuOnclick(int adapterPosition);

    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Closing comes first, so the row's menu is already shut when menuOnclick runs.
            menuBridge.closeMenu();
            menuOnclick(adapterPosition);
        }
    };


}
