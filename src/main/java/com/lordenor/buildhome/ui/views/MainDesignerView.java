package com.lordenor.buildhome.ui.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.DesignerModel;
import com.lordenor.buildhome.ui.activitys.AddPhoneActivity;
import com.lordenor.buildhome.ui.adapter.PhotoImgAdapter;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.webLib.core.AppletHandler;

/**
 * One designer card: avatar, name, city, points, favourite count, a reference price and a grid of
 * work images. setData fills all of these from a DesignerModel. Tapping the concern icon either
 * asks for a phone number or opens the release page for that designer.
 */
public class MainDesignerView extends LinearLayout {
    private PhotoImgAdapter adapter;
    private MyGridView myGridView;
    private SelectableRoundedImageView head_icon;
    private TextView score, name, address, beCollectionNum,price_text;
    /**
     * A default model keeps DealConcernDesignerEvent from reading sid off null if the icon is
     * tapped before setData.
     */
    private DesignerModel model= new DesignerModel();
    private CheckedTextView concern_icon;
    private View line;

    public MainDesignerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MainDesignerView(Context context) {
        this(context, null);
    }

    public MainDesignerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_main_designer, this);
        line = findViewById(R.id.line);
        head_icon = (SelectableRoundedImageView) findViewById(R.id.head_icon);
        name = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        score = (TextView) findViewById(R.id.score);
        beCollectionNum = (TextView) findViewById(R.id.beCollectionNum);
        concern_icon = (CheckedTextView) findViewById(R.id.concern_icon);
        price_text = (TextView) findViewById(R.id.price_text);
        myGridView = (MyGridView) findViewById(R.id.myGridView);

        // Disabling the grid keeps it from responding to taps, so it acts only as a display area
        // inside the card.
        myGridView.setClickable(false);
        myGridView.setPressed(false);
        myGridView.setEnabled(false);
        concern_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DealConcernDesignerEvent();
            }
        });
    }

    public void setConcern_icon_text(String text) {
        if (concern_icon != null)
            concern_icon.setText(text);
    }

    public void setData(DesignerModel dmodel,int index) {
        this.model=dmodel;
        // The card at index 0 shows no separator line. Every later card shows it.
        if(index == 0){
            line.setVisibility(GONE);
        }else{
            line.setVisibility(VISIBLE);
        }
        // images is split before the emptiness check, so it must not be null. "a,b" yields two
        // grid entries. An empty string yields one empty entry, but the grid is then hidden.
        adapter = new PhotoImgAdapter(getContext(), dmodel.images.split(","));
        myGridView.setAdapter(adapter);
        if(TextUtils.isEmpty(dmodel.images)){
            myGridView.setVisibility(GONE);
        }else{
            myGridView.setVisibility(VISIBLE);
        }
        Glide.with(this).load(dmodel.headPic).into(head_icon);
        name.setText(dmodel.nickName);
        // The city name is split on a space and the second part is shown when there is more than
        // one. "A B" displays "B", and "A" displays "A".
        if (dmodel.cityName.split(" ").length > 1) {
            address.setText((dmodel.cityName.split(" ")[1]));
        } else {
            address.setText(dmodel.cityName);
        }
        score.setText("积分"+ dmodel.score);
        beCollectionNum.setText("收藏"+ dmodel.beCollectionNum + "次" );
        if (App.getInstance().getLoginUser().userType == 0) {
            concern_icon.setVisibility(VISIBLE);
        } else {
            concern_icon.setVisibility(VISIBLE);
        }
        // The price level is shown in yuan per square metre.
        price_text.setText("参考报价："+dmodel.priceLevel+"元/m²");
    }

    public void setPriceShow(){
        price_text.setVisibility(VISIBLE);
    }

    public void DealConcernDesignerEvent() {
            // A user with no phone number is sent to AddPhoneActivity. Otherwise the release page
            // opens with this designer's sid, for example "?sid=42".
            if (TextUtils.isEmpty( App.getInstance().getLoginUser().phone)) {
                Intent intent = new Intent(getContext(), AddPhoneActivity.class);
                intent.putExtra("isJump", false);
                intent.putExtra("isHidden", true);
                getContext().startActivity(intent);
            }else {
                AppletHandler.navigateTo(getContext(), WebConstants.getUrl("/pages/release/release") + "?sid=" + model.sid, 1,false,false,"");
            }
    }
}
