/*
 * Lays out three text links and routes their clicks: tv_bwtj opens a
 * DesignrequirementsSJXQFragment through SimpleFragmentActivity, while tv_yszc and tv_fwxy open
 * the web pages at /pages/index/privacy and /pages/index/userAgrren through AppletHandler.
 * InitView dereferences the three @ViewInject fields, so it depends on them being set first; the
 * data and refresh callbacks do nothing here.
 */
package com.lordenor.buildhome.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.CaseModel;
import com.lordenor.buildhome.ui.activitys.SimpleFragmentActivity;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.webLib.core.AppletHandler;

public class JZTJFragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser {

    @ViewInject(R.id.tv_bwtj)
    TextView tv_bwtj;
    @ViewInject(R.id.tv_fwxy)
    TextView tv_fwxy;
    @ViewInject(R.id.tv_yszc)
    TextView tv_yszc;

    @Override
    public void onClick(View v) {
        // The three id checks are separate ifs, but a view has one id, so at most one branch runs
        // per click; a new link needs both a check here and a setOnClickListener call in InitView.
        if (v.getId() == R.id.tv_bwtj) {
            CaseModel model = new CaseModel();
            model.petClassName = "有";
            model.petClassSid = "ADMIN_COMCLASS_67edeab4ab5340c9838514f7d88e3711";
            model.cityName = "厦门";
            model.houseClassName = "三室";
            model.areaClassSid = "ADMIN_COMCLASS_c012b35297754bc7a257c178bbef2b5e";
            model.houseClassSid = "ADMIN_COMCLASS_2b81d9618c3f4ba09e3eff8cbbd13677";
            model.housingClassSid = "ADMIN_COMCLASS_2b81d9618c3f4ba09e3eff8cbbd13677";
            model.priceClassSid = "ADMIN_COMCLASS_c0aee2de28b548cc856602aceffb7545";
            model.cityId = 153;
            model.cityName = "厦门市";
            model.phone = "13800000000";
            model.remark = "填写的备注备注....";
            model.houseStatusClassName = "精装";
            model.houseStatusClassSid = "ADMIN_COMCLASS_d01ca3328db94635a545d9da9e9833f5";
            model.name = "testuser";
            model.styleClassSid = "ADMIN_COMCLASS_3bf73c38b8e647d89c4e0c96c25a20d1";
            model.styleClassName = "美式";
            model.renkou = "4人";
            model.permanentClassSid = "ADMIN_COMCLASS_d11cd0b5ad6540868a721b049e1d8b32";
            // Passes 设计需求 and a null last argument to SimpleFragmentActivity.start along with the
            // new fragment.
            SimpleFragmentActivity.start(getActivity(), new DesignrequirementsSJXQFragment(), "设计需求", null);
        }
        if (v.getId() == R.id.tv_yszc) {
            // Both web links pass the same 1, false, false and empty-string arguments to
            // navigateTo, so they differ only in the path given to WebConstants.getUrl.
            AppletHandler.navigateTo(getActivity(), WebConstants.getUrl("/pages/index/privacy"), 1, false, false, "");
        }

        if (v.getId() == R.id.tv_fwxy) {
            AppletHandler.navigateTo(getActivity(), WebConstants.getUrl("/pages/index/userAgrren"), 1, false, false, "");
        }
    }


    @Override
    public void InitView() {

        // All three links share this fragment as their listener, which is why onClick tells them
        // apart by view id.
        tv_bwtj.setOnClickListener(this);
        tv_fwxy.setOnClickListener(this);
        tv_yszc.setOnClickListener(this);
    }

    @Override
    public void InitData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_jztj;
    }

    @Override
    public void loadrefreshdata() {

    }

    @Override
    public void refreshdata() {

    }
}
