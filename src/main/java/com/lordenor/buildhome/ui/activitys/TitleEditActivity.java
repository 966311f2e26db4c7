/*
 * Single-field editor. A caller passes the starting text, title and hint as the VALUE, TITLE and
 * HINT extras, and gets the trimmed text back under VALUE with result code 1 when submit is
 * tapped. Leaving through the back icon or the back key goes through showFinishDialog, which asks
 * for confirmation only when the text differs from the starting value.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;

public class TitleEditActivity extends BaseActivity implements View.OnClickListener {
    public static final String VALUE = "VALUE";
    public static final String TITLE = "TITLE";
    public static final String HINT = "HINT";
    @ViewInject(R.id.et_content)
    private EditText etContent;
    @ViewInject(R.id.title)
    private TextView tvTitle;
    @ViewInject(R.id.submit_text)
    private TextView submit_text;
    @ViewInject(R.id.left_icon)
    private ImageView left_icon;
    /**
     * Starting text from the VALUE extra. showFinishDialog calls equals on it, so callers are
     * expected to supply that extra.
     */
    private String valueString;
    private String titleString;
    private String hintString;

    @Override
    public int getLayoutId() {
        return R.layout.activity_title_edit;
    }

    @Override
    public void InitView() {
        left_icon.setOnClickListener(this);
        submit_text.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        setHeadVisibility(View.GONE);
        valueString = getIntent().getStringExtra(VALUE);
        titleString = getIntent().getStringExtra(TITLE);
        hintString = getIntent().getStringExtra(HINT);
        etContent.setHint(hintString);
        etContent.setText(valueString);
        tvTitle.setText(titleString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                showFinishDialog();
                break;
            case R.id.submit_text:
                valueString = etContent.getText().toString().trim();

                Intent intent = new Intent();
                intent.putExtra(VALUE, valueString);
                // The result code is 1, not RESULT_OK, so callers check for 1.
                setResult(1, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted so that changed text triggers the same dialog as the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showFinishDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showFinishDialog() {
        String msg = "返回将不保存" + titleString;

        // The comparison uses trimmed text, so added leading or trailing spaces count as no
        // change. For example, a starting value "abc" and current text "abc " leave without a
        // dialog.
        if (!valueString.equals(etContent.getText().toString().trim())) {
            // Only the cancle callback finishes the screen; sure has an empty body, so that choice
            // keeps the editor open.
            DialogUtil.showNormalDialogExit(this, "提示", msg, "继续编辑", "离开", 0xff666666, 0xfffc9501, new DialogOnClickListenter() {
                @Override
                public void cancle() {
                    finish();
                }

                @Override
                public void sure(String str) {

                }
            });
        } else {
            finish();
        }
    }
}
