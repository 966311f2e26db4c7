/*
 * Lets the user pick one of two options, ids_company or ids_personal, and records the pick in the
 * draft model's isCompany field: 0 for ids_company, 1 for ids_personal. InitData restores the pick
 * from the stored ask_data JSON. Each click restyles the buttons through init. next_btn writes the
 * draft back to ask_data and broadcasts BuildHome.Ask.Next with position 0.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.DesignerCheckAddModel;

/**
 * 提问-第1个碎片
 *
 */
public class AskForOneFragment extends BaseFragment implements View.OnClickListener {


    @ViewInject(R.id.ids_company)
    private TextView ids_company;
    @ViewInject(R.id.ids_personal)
    private TextView ids_personal;
    @ViewInject(R.id.next_btn)
    private TextView next_btn;

    private DesignerCheckAddModel addModel;

    @Override
    public void InitView() {

        ids_personal.setOnClickListener(this);
        ids_company.setOnClickListener(this);
        next_btn.setOnClickListener(this);

    }

    @Override
    public void InitData() {
        // Gson returns null for an empty string, so the first visit takes the null branch. In that
        // branch init is not called, so neither option is highlighted and next_btn keeps whatever
        // state the layout gives it.
        addModel = new Gson().fromJson(sp.getString("ask_data", ""), DesignerCheckAddModel.class);
        if (addModel == null) {
            addModel = new DesignerCheckAddModel();
        } else if (addModel.isCompany == 0) {
            init();
            ids_company.setBackgroundResource(R.drawable.shape_ask_one_btn);
            ids_company.setTextSize(18);
            ids_company.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        } else {
            init();
            addModel.isCompany=1;
            ids_personal.setBackgroundResource(R.drawable.shape_ask_one_btn);
            ids_personal.setTextSize(18);
            ids_personal.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        }
    }

    @Override
    public void onClick(View v) {

        // Both option branches call init first, which dims both buttons; only then is the chosen
        // one enlarged to 18sp dark text. This keeps exactly one option highlighted.
        switch (v.getId()) {
            case R.id.ids_personal:
                init();
                addModel.isCompany = 1;
                ids_personal.setBackgroundResource(R.drawable.shape_ask_one_btn);
                ids_personal.setTextSize(18);
                ids_personal.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                break;
            case R.id.ids_company:
                init();
                addModel.isCompany = 0;
                ids_company.setBackgroundResource(R.drawable.shape_ask_one_btn);
                ids_company.setTextSize(18);
                ids_company.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                break;
            case R.id.next_btn:
                // The draft is written before the broadcast, so anything that reads ask_data after
                // receiving it sees this choice.
                editor.putString("ask_data", new Gson().toJson(addModel));
                editor.apply();
                Intent intent = new Intent();
                intent.putExtra("position", 0);
                intent.setAction("BuildHome.Ask.Next");
                getActivity().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Resets both options to the unselected look (hl drawable, 16sp, grey 0x999999) and enables
     * next_btn. It is the only place shown that enables next_btn, so the user can continue only
     * after a choice exists.
     */
    private void init() {
        next_btn.setEnabled(true);
        next_btn.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        ids_personal.setBackgroundResource(R.drawable.shape_ask_one_btn_hl);
        ids_personal.setTextSize(16);
        ids_personal.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        ids_company.setBackgroundResource(R.drawable.shape_ask_one_btn_hl);
        ids_company.setTextSize(16);
        ids_company.setTextColor(Color.rgb(0x99, 0x99, 0x99));
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_ask_one;
    }
}
