/*
 * Shows an editable list of case sections, each with a title, body text and up to five images, and
 * writes every edit straight back into that row's CaseNextItemModel. Each bound row builds a
 * CaseNextListAdapter over the row's own image list and passes it the screen width and the shared
 * Onclick callback. Taps that add an image or delete a section are handed to the Onclick set
 * through setOnclick, and nothing happens if it is null. Text edits are caught by TextWatchers
 * stored in each EditText's tag, so rebinding a recycled row can detach the previous row's watcher
 * first.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.CaseNextItemModel;
import com.lordenor.buildhome.model.CaseNextModel;
import com.lordenor.buildhome.utils.DensityUtil;

import java.util.List;

public class CaseNextAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<CaseNextModel> datas;
    private LayoutInflater inflater;
    /**
     * Replaced on every bind, so it only ever refers to the adapter of the row bound most
     * recently.
     */
    private CaseNextListAdapter listAdapter;
    /**
     * Screen width in pixels, read once here and passed to each CaseNextListAdapter so images fill
     * that width.
     */
    private int widthPicels;
    private Onclick onclick;

    public CaseNextAdapter(Context mContext, List<CaseNextModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
        inflater = LayoutInflater.from(mContext);
        widthPicels = DensityUtil.getWidthPixels(mContext);
    }

    /**
     * Every row inflates item_case_next; the viewType from getItemViewType is not consulted.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_case_next, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        if (h instanceof Holder) {
            Holder holder = (Holder) h;
            // The row edits this model in place, and the click listeners and watchers below all
            // capture it.
            final CaseNextItemModel model = datas.get(position).itemModel;
            // The list adapter is given model.images itself, so image deletions made there change
            // this model's list.
            listAdapter = new CaseNextListAdapter(mContext, model.images, widthPicels);
            if(onclick!=null) listAdapter.setOnclick(onclick);
            // The placeholder and the add button both report the current image count, for example
            // imageadd(position, 2) when the row holds two images.
            holder.image_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onclick != null) onclick.imageadd(position, model.images.size());
                }
            });
            holder.model_del_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onclick != null) onclick.modelDel(position);
                }
            });
            holder.add_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onclick != null) onclick.imageadd(position, model.images.size());
                }
            });
            // Detaching the previous binding's watchers must happen before setText below, or a
            // recycled EditText would write this row's text into the earlier row's model.
            if(holder.title_edit.getTag() instanceof TextWatcher) holder.title_edit.removeTextChangedListener((TextWatcher)holder.title_edit.getTag());
            if(holder.content_edit.getTag() instanceof TextWatcher) holder.content_edit.removeTextChangedListener((TextWatcher)holder.content_edit.getTag());
            TextWatcher titleWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    model.title = s.toString();
                }
            };
            TextWatcher contentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    model.text = s.toString();
                }
            };
            // The watchers are added before setText, so setText feeds the model's own value
            // straight back into it, which leaves the model unchanged.
            holder.content_edit.addTextChangedListener(contentWatcher);
            holder.content_edit.setTag(contentWatcher);
            holder.title_edit.addTextChangedListener(titleWatcher);
            holder.title_edit.setTag(titleWatcher);
            holder.title_edit.setText(model.title);
            holder.content_edit.setText(model.text);
            // With no images the placeholder tap area shows in place of the list, and the list
            // adapter is never attached.
            if (model.images.size() == 0) {
                holder.list_layout.setVisibility(View.GONE);
                holder.image_layout.setVisibility(View.VISIBLE);
            } else {
                holder.mRecyclerView.setAdapter(listAdapter);
                holder.list_layout.setVisibility(View.VISIBLE);
                holder.image_layout.setVisibility(View.GONE);
                // Five images is the limit at which the add button hides; with four it stays
                // visible.
                if (model.images.size() == 5) holder.add_image.setVisibility(View.GONE);
                else holder.add_image.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (datas == null) return 0;
        return datas.size();
    }

    /**
     * The type comes from the model, but every row still gets the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return datas.get(position).type;
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView image, model_del_icon;
        RelativeLayout image_layout;
        EditText content_edit;
        EditText title_edit;
        RecyclerView mRecyclerView;
        LinearLayout list_layout;
        TextView add_image;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            image_layout = view.findViewById(R.id.image_layout);
            content_edit = view.findViewById(R.id.content_edit);
            title_edit = view.findViewById(R.id.title_edit);
            list_layout = view.findViewById(R.id.list_layout);
            mRecyclerView = view.findViewById(R.id.mRecyclerView);
            // The layout manager is set once per holder, and each bind only swaps the adapter.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            add_image = view.findViewById(R.id.add_image);
            model_del_icon = view.findViewById(R.id.model_del_icon);
        }
    }

    public void setOnclick(Onclick onclick) {
        this.onclick = onclick;
    }


    /**
     * Callbacks for the owner of this list; imageDel is fired by CaseNextListAdapter after it
     * removes an image.
     */
    public interface Onclick {
        void headOnclick();

        void imageadd(int positon, int size);

        void imageDel();

        void modelDel(int pos);
    }


}
