/*
 * Supplies a wheel picker with consecutive integers, formatted on request rather than stored, so
 * changing the range needs no rebuilt list.
 */
package app.wheel;

import com.valdarex.hlc.ui.view.wheelpicker.CkyWheelPickerView;

import java.util.Locale;

/**
 * 최소값부터 최대값까지의 숫자를 형식 문자열로 보여주는 휠 항목 목록. 항목 0이 최소값이다.
 */
public class NumberWheelAdapter implements CkyWheelPickerView.WheelAdapter {
    private int minValue, maxValue;
    private final String format;
    private final int maxLength;

    public NumberWheelAdapter(int minValue, int maxValue, String format, int maxLength) {
        this.format = format;
        this.maxLength = maxLength;
        setRange(minValue, maxValue);
    }

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Both ends count, so a range of 1 to 12 gives 12 items.
     */
    @Override public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override public String getItem(int index) {
        // Index 0 maps to minValue; with minValue 1 and format %02d, index 8 gives 09 in the
        // default locale's digits.
        return String.format(Locale.getDefault(), format, minValue + index);
    }

    @Override public int getMaxLength() {
        return maxLength;
    }
}
