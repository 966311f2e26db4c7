/*
 * Shows the designer sign-up intro image that the server returns, under a loading dialog. The next
 * button clears the saved "ask_data" draft and opens AskForNewActivity with the same TYPE, then
 * finishes. A new application therefore starts from an empty draft.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AskForActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.next_btn)
    private Button next_btn;

    @ViewInject(R.id.image)
    private ImageView image;

    /**
     * Passed through unchanged to AskForNewActivity; the default 2 equals AskForNewActivity.USER.
     */
    private int type;

    @Override
    public void InitView() {
        next_btn.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        setTitle("设计师入驻");
        type = getIntent().getIntExtra("TYPE", 2);
        GetDesignerCheckImage();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ask_for;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // Clears the draft that the wizard reads from "ask_data", so no earlier
                // application shows up in a new one.
                editor.putString("ask_data", "");
                editor.apply();
                startActivity(new Intent(this, AskForNewActivity.class).putExtra("TYPE", type));
                finish();
                break;
        }
    }

    private void GetDesignerCheckImage() {
        LoadDialog.show(mContext);
        ApiService.getInstance().service.GetDesignerCheckImage(new ApiResponHandler() {
            @Override
            public void onData(JSONObject jo) throws JSONException {
                // Only code 200 loads the image, which it reads from data.model.image; any other
                // code shows the server's msg.
                if (jo.optInt("code") == 200) {
                    JSONObject data = jo.getJSONObject("data");
                    JSONObject model = data.getJSONObject("model");
                    String image = model.getString("image");
                    RequestOptions ro = new RequestOptions().
                            diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    Glide.with(mContext).load(image).apply(ro).into(AskForActivity.this.image);
                } else {
                    ToastUtils.showToastShort(mContext, jo.optString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                // A toast appears only when there is no network; other failures are handled by the
                // base handler alone.
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the dialog opened in GetDesignerCheckImage is
                // always closed.
                LoadDialog.dismiss(mContext);
            }
        });
    }
}
