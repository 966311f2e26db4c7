/*
 * Edits an ordered list of house items that arrives as JSON in the DATA extra and goes back as
 * JSON in the result. Items can be reordered by long-press drag and removed through the menu
 * callback. Tapping an item, or the footer add view, opens CaseHouseItemEditActivity for a result.
 * onActivityResult writes the returned item into the list at the remembered position or appends
 * it. Before the screen closes, disposeBack puts the whole current list into the result Intent.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemMovementListener;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.CaseHouseItemModel;
import com.lordenor.buildhome.ui.adapter.CaseHouseItemAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CaseHouseItemActivity extends BaseDragActivity implements OnItemClickListener {

    public static final int REQUEST_EDIT = 1003;
    public static final int REQUEST_ADD = 1004;
    public static final String DATA = "DATA";
    public static final String TITLE = "TITLE";
    private List<CaseHouseItemModel> mDataList;
    private CaseHouseItemAdapter mAdapter;
    /**
     * Index of the item whose edit is pending; onActivityResult uses it to overwrite that entry.
     */
    private int selPosition;
    View mFootVeiw;
    private String titleString;

    @Override
    protected void init() {
        titleString=getIntent().getStringExtra(TITLE);

        setTitle(titleString);
        // The footer is the add button, placed after the data rows, so its adapter position minus
        // the header count equals the list size.
        mFootVeiw = getLayoutInflater().inflate(R.layout.item_case_house_item, mRecyclerView, false);

        mFootVeiw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,CaseHouseItemEditActivity.class);
                // TYPE 0 opens the editor empty for a new item; item clicks pass TYPE 1 together
                // with the item JSON.
                intent.putExtra("TYPE",0);
                startActivityForResult(intent,REQUEST_ADD);
            }
        });

        mRecyclerView.addFooterView(mFootVeiw);
        mRecyclerView.setLongPressDragEnabled(true); // 开启长按拖拽
        mRecyclerView.setItemViewSwipeEnabled(false); // 关闭侧滑删除
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setOnItemMovementListener(mItemMovementListener);


        // TypeToken keeps the generic element type so Gson builds CaseHouseItemModel objects
        // instead of untyped maps.
        Type listType = new TypeToken<List<CaseHouseItemModel>>() {}.getType();

        mDataList = new Gson().fromJson(getIntent().getStringExtra(DATA),listType);

        // A missing DATA extra makes Gson return null, so the list starts empty rather than null.
        if (mDataList==null){
            mDataList=new ArrayList<>();
        }
        mAdapter = new CaseHouseItemAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged(mDataList);


    }

    @Override
    protected void menuOnclick(int adapterPosition) {
        mDataList.remove(adapterPosition);
        mAdapter.notifyDataSetChanged(mDataList);
    }

    @Override
    protected OnItemMoveListener getItemMoveListener() {
        return new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // 不同的ViewType不能拖拽换位置。
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) return false;
                // Header rows are subtracted to turn adapter positions into list indexes; with no
                // header, dragging row 2 onto row 0 swaps list entries 2 and 0.
                int fromPosition = srcHolder.getAdapterPosition() - mRecyclerView.getHeaderCount();
                int toPosition = targetHolder.getAdapterPosition() - mRecyclerView.getHeaderCount();
                // The backing list is swapped first so the data order matches the moved views that
                // notifyItemMoved reports.
                Collections.swap(mDataList, fromPosition, toPosition);
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {}
        };
    }

    /**
     * Flags use ItemTouchHelper's direction bits: up 1, down 2, left 4, right 8. So 15 allows all
     * four, 12 left and right, 3 up and down. With three items, adapter position 3 is the footer
     * and gets 0, so it cannot move.
     */
    private OnItemMovementListener mItemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 底部的添加项不可拖拽
            if(viewHolder.getAdapterPosition() - mRecyclerView.getHeaderCount() == mDataList.size())
                return 0;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                return 15; // 上下左右
            } else if (lm instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager) lm).getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    return 12; // 左右
                } else {
                    return 3; // 上下
                }
            }
            return 0;
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {


            if(viewHolder.getAdapterPosition() - mRecyclerView.getHeaderCount() == mDataList.size())
                return 0;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                // GridLayoutManager extends LinearLayoutManager, so the cast is valid and the
                // grid's scroll orientation picks swipe across it.
                int orientation = ((LinearLayoutManager) lm).getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    return 3; // 上下
                } else {
                    return 12; // 左右
                }
            } else if (lm instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager) lm).getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    return 3; // 上下
                } else {
                    return 12; // 左右
                }
            }
            return 0;
        }
    };

    @Override
    public void onItemClick(View view, int adapterPosition) {
        selPosition=adapterPosition;
        Intent intent=new Intent(this,CaseHouseItemEditActivity.class);
        intent.putExtra(CaseHouseItemActivity.DATA,new Gson().toJson(mDataList.get(adapterPosition)));
        intent.putExtra("TYPE",1);
        startActivityForResult(intent,REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is the platform's cancelled code, so nothing is parsed or changed.
        if (resultCode==0){
            return;
        }
        CaseHouseItemModel model=new Gson().fromJson(data.getStringExtra(CaseHouseItemActivity.DATA),CaseHouseItemModel.class);
        switch (requestCode){
            case REQUEST_ADD:
                mDataList.add(model);
                mAdapter.notifyDataSetChanged(mDataList);
                break;
            case REQUEST_EDIT:
                // Overwrites the entry at the index saved in onItemClick.
                mDataList.set(selPosition,model);
                mAdapter.notifyDataSetChanged(mDataList);
                break;

        }

    }

    @Override
    public void onHeadLeftButtonClick(View v) {
        disposeBack();

        finish();
    }
    /**
     * 捕捉返回事件按钮
     * <p>
     * 重写 onKeyDown 方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK，先回传数据
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            disposeBack();
        }
        // The default handling then closes the activity, with the result already set by
        // disposeBack.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serializes the list in its current order, after drags, edits, adds and removals, and sets it
     * as the result with code 1.
     */
    private void disposeBack(){
        Intent intent=new Intent();
        intent.putExtra(CaseHouseItemActivity.DATA,new Gson().toJson(mDataList));
        setResult(1,intent);
    }
}
