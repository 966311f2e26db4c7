/*
 * Shows a single NumberPicker wheel inside the sheet supplied by BasePickerView. The constructor
 * runs the base setup steps in their required order, then inflates picker_options into
 * contentContainer. setPicker fills the wheel from a list, and setSelectOptions moves it. The
 * requested index is kept in selected, so it can be set before the list arrives and is applied by
 * setPicker.
 */
package com.lordenor.buildhome.ui.widget.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.ui.widget.pickerview.view.BasePickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with one wheel of options. The builder's cancel text is the sheet's heading; the
 * confirm button reports the wheel's index to the listener and closes the sheet.
 */
public class OptionsPickerView extends BasePickerView implements View.OnClickListener {

    public interface OnOptionsSelectListener {
        /**
         * Only the first index is filled; the other two are always 0.
         */
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String cancelText;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel;
    private List<String> items = new ArrayList<>();
    /**
     * The requested index; it is kept even when out of range, so a later setPicker can apply it.
     */
    private int selected;

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        // Passing 0 keeps the overlay's own layout background.
        initViews(0);
        init();
        initEvents();
        // Inflation must follow initViews, which creates contentContainer; findViewById below
        // searches only that container.
        LayoutInflater.from(builder.context).inflate(R.layout.picker_options, contentContainer);
        ((TextView) findViewById(R.id.picker_title)).setText(builder.cancelText);
        findViewById(R.id.picker_submit).setOnClickListener(this);
        wheel = (NumberPicker) findViewById(R.id.picker_wheel);
    }

    public void setPicker(List<String> options) {
        items = options == null ? new ArrayList<String>() : options;
        // Clearing the old labels first lets min and max change freely. NumberPicker checks that a
        // labels array covers the whole range when it is set, so the new array goes in last.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // An empty list still gives a range of 0..0, shown as one blank label.
        wheel.setMaxValue(Math.max(0, items.size() - 1));
        wheel.setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[0]));
        // With wrapping off, the wheel stops at the first and last option.
        wheel.setWrapSelectorWheel(false);
        // Reapplies a selection that was requested before the list was set.
        setSelectOptions(selected);
    }

    public void setSelectOptions(int option1) {
        selected = option1;
        // Out-of-range indexes are stored but not shown, and the wheel keeps its value.
        if (option1 >= 0 && option1 < items.size()) {
            wheel.setValue(option1);
        }
    }

    @Override
    public void onClick(View v) {
        // With no options, nothing is reported, but the sheet still closes.
        if (!items.isEmpty() && listener != null) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
        }
        dismiss();
    }
}
