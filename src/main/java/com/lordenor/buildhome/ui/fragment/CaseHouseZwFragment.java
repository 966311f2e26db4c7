/*
 * Edits the list of rooms ("spaces") for a case, each row holding a title and a list of item
 * models. A header shows the designer-talk text, edited in TitleEditActivity, and a footer opens a
 * dialog that appends a new space. Tapping a row sends its items as JSON to CaseHouseItemActivity,
 * and the result replaces that row's items. In ADD mode the rows are seeded from the default
 * names; otherwise setModel rebuilds them from a CaseModel's JSON contents, and getContents
 * serializes them back. setNames tracks titles in use so that the add dialog can reject
 * duplicates.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemMovementListener;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.CaseHouseItemModel;
import com.lordenor.buildhome.model.CaseHouseModel;
import com.lordenor.buildhome.model.CaseModel;
import com.lordenor.buildhome.ui.activitys.CaseHouseItemActivity;
import com.lordenor.buildhome.ui.activitys.TitleEditActivity;
import com.lordenor.buildhome.ui.adapter.CaseHouseAdapter;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.NToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseHouseZwFragment extends BaseDragFragment implements View.OnClickListener, OnItemClickListener {

    private LinearLayout head_layout;
    private TextView head_text;
    private LinearLayout sb_layout;

    /**
     * Designer-talk text. It is set by the HEAD result or by setModel, shown in the header by
     * show() and returned by getDesignerTalk; it stays null until one of those runs.
     */
    private String sjssString;
    /**
     * Backing rows for the adapter, indexed without the header. They are handed to the adapter on
     * each notifyDataSetChanged(mDataList) call.
     */
    private List<CaseHouseModel> mDataList;
    /**
     * Titles checked by the add-space dialog. menuOnclick and setModel keep it in step with
     * mDataList.
     */
    private List<String> setNames;
    View mHeaderView;
    View mFootVeiw;

    private CaseHouseAdapter mAdapter;

    /**
     * Read from the host activity's intent and defaults to ADD when the extra is absent.
     */
    private int editType;
    public static final String EDITTYPE = "EDITTYPE";
    public static final int ADD = 10;
    public static final int EDIT = 11;
    /**
     * Default spaces, used both to seed a new case and to top up a loaded one in setModel.
     */
    private String[] names = new String[]{
            "户型图",
            "玄关", "客厅",
            "厨房", "餐厅",
            "卧室", "走廊",
            "工作室", "卫生间"
    };

    /**
     * Request codes for startActivityForResult, routed in onActivityResult.
     */
    public static final int HEAD = 1001;
    public static final int CONTENT = 1002;
    /**
     * mDataList index of the last tapped row, where the CONTENT result is written back. It is -1
     * until a row is clicked.
     */
    private int selPosition = -1;

    @Override
    protected void init() {
        // The header is added before any row exists, so adapter position 0 is the header; the drag
        // and swipe callbacks rely on that.
        mHeaderView = getLayoutInflater().inflate(R.layout.view_case_house_head, mRecyclerView, false);
        mRecyclerView.addHeaderView(mHeaderView);
        head_layout = (LinearLayout) mHeaderView.findViewById(R.id.head_layout);
        head_text = (TextView) mHeaderView.findViewById(R.id.head_text);
        head_layout.setOnClickListener(this);
        mFootVeiw = getLayoutInflater().inflate(R.layout.view_case_house_foot, mRecyclerView, false);
        mRecyclerView.addFooterView(mFootVeiw);
        sb_layout = (LinearLayout) mFootVeiw.findViewById(R.id.sb_layout);
        sb_layout.setOnClickListener(this);

        mRecyclerView.setLongPressDragEnabled(true); // 长按拖拽，默认关闭。
        mRecyclerView.setItemViewSwipeEnabled(false); // 滑动删除，默认关闭。
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);// 设置菜单Item创建器。
        mRecyclerView.setOnItemMovementListener(mItemMovementListener);// 监听拖拽、菜单。

        // Everything below depends on this mode: ADD builds the default rows now, while any other
        // value waits for setModel to supply data.
        editType = getActivity().getIntent().getIntExtra(EDITTYPE, ADD);

        mDataList = new ArrayList<>();
        mAdapter = new CaseHouseAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        mDataList = new ArrayList<>();
        setNames = new ArrayList<>();
        // Each default name becomes a type-1 row, so every seeded row gets a delete menu.
        if (editType == ADD) {
            for (String title : names) {
                setNames.add(title);
                CaseHouseModel model = new CaseHouseModel();
                model.title = title;
                model.type = 1;
                mDataList.add(model);
            }
            mAdapter.notifyDataSetChanged(mDataList);

        } else {
            // In edit mode this only repaints whatever sjssString and mDataList already hold; they
            // stay empty until setModel fills them.
            show();
        }
    }

    /**
     * Builds the right-hand swipe menu per row. Only rows with type 1 get a delete button, and
     * menuOnclick handles its press. setModel leaves type unset on the default rows it appends, so
     * whether those rows get the button depends on CaseHouseModel's default value.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int size = getResources().getDimensionPixelSize(R.dimen.dp_70);
            if (mDataList.get(position).type == 1) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                        .setBackgroundColor(Color.WHITE)
                        .setImage(R.drawable.zwalzhdelete)
                        .setWidth(size)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);// 在Item右侧添加一个菜单。
            }

            // 注意：哪边不想要菜单，那么不要添加即可。
        }
    };

    @Override
    protected void menuOnclick(int position) {
        // The removed name is also dropped from setNames, so the add dialog accepts it again.
        setNames.remove(mDataList.remove(position).title);
        mAdapter.notifyDataSetChanged(mDataList);
    }

    /**
     * 拖拽和移动
     */
    private OnItemMovementListener mItemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 不管是拖拽还是滑动删除，返回0代表不想相应某个Item的某个动作。
            int position = viewHolder.getAdapterPosition();

            // header和footer不能拖拽。
            if (position == 0) return 0;
            // Footer check. With one header and 9 rows, the rows sit at adapter positions 1 to 9
            // and the footer at 10, and 10 - 1 equals the list size of 9.
            if (position - mRecyclerView.getHeaderCount() == mDataList.size())
                return 0;

            final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // A grid can reorder in all four directions, while a linear list only drags along its
            // scroll axis.
            if (manager instanceof GridLayoutManager) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return dragFlags;
            } else if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) manager;
                final int orientation = llm.getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    return dragFlags;
                } else {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    return dragFlags;
                }
            }
            return 0;
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 不管是拖拽还是滑动删除，返回0代表不想相应某个Item的某个动作。
            int position = viewHolder.getAdapterPosition();

            // header和前8项不能滑动。
            if (position == 0) return 0;
            else if (position - mRecyclerView.getHeaderCount() < 8) return 0;

            final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                // This cast is valid because GridLayoutManager extends LinearLayoutManager. The
                // swipe direction is perpendicular to the scroll axis.
                LinearLayoutManager llm = (LinearLayoutManager) manager;
                final int orientation = llm.getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                } else {
                    return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
            } else if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) manager;
                final int orientation = llm.getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                } else {
                    return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
            }
            return 0;
        }
    };


    @Override
    protected OnItemMoveListener getItemMoveListener() {
        // As a row is dragged, each step that crosses a neighbour calls onItemMove. Swapping one
        // pair per call walks the row to its new slot while mDataList keeps the same order as the
        // screen.
        return new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // 不同的ViewHolder不能拖拽到一起。
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }

                // 真实的Position：header+position
                int fromPosition = srcHolder.getAdapterPosition() - mRecyclerView.getHeaderCount();
                int toPosition = targetHolder.getAdapterPosition() - mRecyclerView.getHeaderCount();
                Collections.swap(mDataList, fromPosition, toPosition);
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                final int adapterPosition = srcHolder.getAdapterPosition();

                // 真实的Position：header+position
                int position = adapterPosition - mRecyclerView.getHeaderCount();
                // A dismissed header is removed as a view and leaves the data untouched. Any other
                // dismissal removes the matching mDataList row.
                if (mRecyclerView.getHeaderCount() > 0 && adapterPosition == 0) {
                    mRecyclerView.removeHeaderView(mHeaderView);
                    Toast.makeText(getContext(), "HeaderView被删除。", Toast.LENGTH_SHORT).show();
                } else {
                    mDataList.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    Toast.makeText(getContext(), "现在的第" + position + "条被删除。", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.head_layout) {
            // The current header text is sent as the starting value. The edited value comes back
            // through onActivityResult with requestCode HEAD.
            sjssString = head_text.getText().toString().trim();
            Intent intent = new Intent(getContext(), TitleEditActivity.class);
            intent.putExtra("VALUE", sjssString);
            intent.putExtra("HINT", "点击编辑");
            intent.putExtra("TITLE", "设计师说");
            startActivityForResult(intent, HEAD);
        } else if (id == R.id.sb_layout) {
            showKjDialog();
        }
    }

    private void showKjDialog() {
        DialogUtil.showNormalDialog(getContext(), "添加空间", "请输入空间名称", new DialogOnClickListenter() {
            @Override
            public void sure(String value) {
                // The check is an exact string match against setNames, so "客厅" and " 客厅" count as
                // different names. An accepted name is recorded first, so a second identical entry
                // is rejected with a toast.
                if (!setNames.contains(value)) {
                    CaseHouseModel model = new CaseHouseModel();
                    model.type = 1;
                    model.title = value;
                    setNames.add(value);
                    mDataList.add(model);
                    mAdapter.notifyDataSetChanged(mDataList);
                } else {
                    NToast.shortToast(getContext(), "不能创建相同名称的空间");
                }
            }

            @Override
            public void cancle() {

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED, so a cancelled editor leaves the header text and rows
        // unchanged.
        if (resultCode != 0) {
            switch (requestCode) {
                case HEAD:
                    sjssString = data.getStringExtra("VALUE");
                    head_text.setText(sjssString);
                    break;
                case CONTENT:
                    // The TypeToken keeps the List<CaseHouseItemModel> element type that erasure
                    // would otherwise drop, so Gson builds item models and not maps.
                    Type type = new TypeToken<List<CaseHouseItemModel>>() {
                    }.getType();
                    List<CaseHouseItemModel> lists = new Gson().fromJson(data.getStringExtra("DATA"), type);
                    // This replaces the whole items list of the row tapped in onItemClick, which
                    // is why selPosition must be set before CONTENT is launched.
                    mDataList.get(selPosition).lists = lists;
                    mAdapter.notifyDataSetChanged(mDataList);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is used directly as an mDataList index and is remembered for the CONTENT
        // result.
        selPosition = position;
        Intent intent = new Intent(getContext(), CaseHouseItemActivity.class);
        intent.putExtra("TITLE", mDataList.get(position).title);
        // A row with no items has null lists, which Gson writes as the JSON text "null".
        intent.putExtra("DATA", new Gson().toJson(mDataList.get(position).lists));
        startActivityForResult(intent, CONTENT);
    }

    public String getDesignerTalk() {
        return sjssString;
    }

    /**
     * Serializes only rows that have at least one item, so spaces left empty are dropped from the
     * saved contents. Output shape:
     * [{"title":"客厅","items":[{"text":"…","images":"a.jpg,b.jpg"}]}].
     */
    public String getContents() throws JSONException {
        JSONArray array = new JSONArray();
        for (CaseHouseModel houseModel : mDataList) {
            if (houseModel.lists != null && houseModel.lists.size() > 0) {
                JSONObject object = new JSONObject();
                object.put("title", houseModel.title);
                object.put("items", getItemsArray(houseModel.lists));
                array.put(object);
            }
        }
        return array.toString();
    }

    private JSONArray getItemsArray(List<CaseHouseItemModel> lists) throws JSONException {
        JSONArray array = new JSONArray();
        for (CaseHouseItemModel upimgBean : lists) {
            JSONObject object = new JSONObject();
            object.put("text", upimgBean.title);
            StringBuffer buffer = new StringBuffer();
            // Joins paths with commas, then trims the trailing one: ["a.jpg","b.jpg"] becomes
            // "a.jpg,b.jpg," and then "a.jpg,b.jpg". An empty image list gives "".
            for (String str : upimgBean.images) {
                buffer.append(str + ",");
            }
            String Str = "";
            if (buffer.length() > 0)
                Str = buffer.substring(0, buffer.length() - 1);

            object.put("text", upimgBean.title);
            object.put("images", Str);
            array.put(object);
        }
        return array;
    }

    /**
     * The null check on head_text makes this a no-op until init has inflated the header.
     */
    private void show() {
        if (null != head_text) {
            head_text.setText(sjssString);
            mAdapter.notifyDataSetChanged(mDataList);
        }
    }

    /**
     * Rebuilds both lists from the case. The stored spaces come first, in saved order, then every
     * default name not yet present. For example, stored "客厅" and "阳台" give those two rows followed
     * by the eight other defaults. Throws JSONException if contents is not a JSON array or an
     * entry lacks "title" or "items".
     */
    public void setModel(CaseModel model) throws JSONException {
        String str = model.contents;
        sjssString = model.designerTalk;
        mDataList.clear();
        setNames.clear();
        JSONArray array = new JSONArray(model.contents);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            CaseHouseModel houseModel = new CaseHouseModel();
            houseModel.title = object.get("title").toString();
            houseModel.lists = getItems(object);
            houseModel.type = 1;
            mDataList.add(houseModel);
            setNames.add(houseModel.title);
        }

        for (String title : names) {
            if (!setNames.contains(title)) {
                CaseHouseModel houseModel = new CaseHouseModel();
                houseModel.title = title;
                setNames.add(title);
                mDataList.add(houseModel);
            }
        }
        show();
    }

    /**
     * Reverses getItemsArray by splitting "images" on commas, so "a.jpg,b.jpg" becomes two paths.
     * An empty "images" string splits into one empty path instead of none.
     */
    private List<CaseHouseItemModel> getItems(JSONObject object) throws JSONException {
        JSONArray array = object.getJSONArray("items");
        List<CaseHouseItemModel> lists = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            CaseHouseItemModel model = new CaseHouseItemModel();
            model.title = json.getString("text");
            String imgPath = json.getString("images");
            String[] strs = imgPath.split(",");
            List<String> images = new ArrayList<>();
            for (String str : strs) {
                images.add(str);
            }
            model.images = images;
            lists.add(model);
        }
        return lists;
    }
}
