/*
 * Serves a fixed array of labels to a wheel picker, one item per element, with the index going
 * straight into the array.
 */
package app.wheel;

import com.valdarex.hlc.ui.view.wheelpicker.CkyWheelPickerView;

/**
 * 문자열 배열을 그대로 보여주는 휠 항목 목록.
 */
public class StringWheelAdapter implements CkyWheelPickerView.WheelAdapter {
    private final String[] items;
    private final int maxLength;

    public StringWheelAdapter(String[] items, int maxLength) {
        // The array is kept as given, so later edits to it show up in the wheel.
        this.items = items;
        this.maxLength = maxLength;
    }

    @Override public int getItemsCount() {
        return items.length;
    }

    @Override public String getItem(int index) {
        return items[index];
    }

    @Override public int getMaxLength() {
        return maxLength;
    }
}
