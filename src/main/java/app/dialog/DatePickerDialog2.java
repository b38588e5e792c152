/*
 * Shows a date-entry dialog with up to three numeric fields (year, month, day), each with
 * left/right step buttons, plus a 3×4 keypad built in code, in solar, lunar or leap-lunar mode.
 * The constructor checks the starting date, and onCreate sizes and wires the views. Every click
 * then goes through onClick, which routes keypad digits, backspace, the calendar-type key, field
 * taps, yes/no and step buttons by view id. Long presses repeat a step every 100 ms on a Handler
 * until the touch ends. The static current instance is set by showDialog and cleared in onDismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valdarex.hlc.base.application.HlcApplication;

import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.ResourceHelper;
import app.util.CursorUtils;

import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.ViewIds;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.StyleRes;

import calendar.ganji.GanjiCalendar;

import screen.ScreenMetrics;
import app.toast.ToastHelper;

import java.util.Calendar;
import java.util.Locale;

// 날짜 입력 대화상자
public final class DatePickerDialog2 extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener, View.OnLongClickListener, DialogInterface.OnDismissListener {
    /**
     * Called by the dialog itself: onDateSet2 after the yes button passes every check, with memo
     * and the date in the active calendar type, and onDateCancel from the no button. Each is
     * followed by dismiss().
     */
    public interface Callback {
        void onDateSet2(DatePickerDialog2 dlg, String memo, int year, int month, int day, boolean is_lunar, boolean is_leap);

        void onDateCancel(DatePickerDialog2 dlg);
    }

    private final int FDA = 1;
    private final int HM = 2;
    private final int FDA_HM = 3;
    private final int repeatInterval = 100;

    // 대화상자 크기
    private int dlgWidth;

    /**
     * Indexed by selectd, the index of the selected field. A digit that would make the text longer
     * than this is dropped, so a fifth year digit leaves "2024" unchanged.
     */
    private final byte[] max_text_lengths = {4, 2, 2}; // maximum text lengths for year, month, day fields

    /**
     * Last dialog opened through showDialog. cancelCurrent cancels it, and onDismiss resets it to
     * null.
     */
    private static DatePickerDialog2 current;

    /**
     * Themed context used for strings, colors and views. onDismiss nulls it, and that null check
     * keeps the cleanup from running twice.
     */
    private Context context;
    private Callback callback;

    /**
     * Set to 1900 and 2050 in the constructor. Year steps clamp to this range, and a typed year
     * outside it is replaced.
     */
    private int minYear, maxYear;
    /**
     * Fallback values that setFieldValue restores when a typed year, month or day (day ≤ 0) is
     * invalid. onStepClicked overwrites them, so a later bad entry reverts to the last stepped
     * value.
     */
    private int initialYear, initialMonth, initialDay;
    /**
     * The working date, in the calendar given by caltype: lunar numbers when caltype is 1 or 2.
     */
    private int year, month, day;
    /**
     * Cached length of the current month in the active calendar. Day steps wrap on it, and it is
     * recomputed whenever year, month or caltype changes.
     */
    private int daysInMonth;
    /**
     * 0 solar, 1 lunar, 2 leap lunar. applyTypedInput cycles it 0 → 1 → 2 → 0.
     */
    private int caltype;

    private final String solarLabel;
    private final String lunarLabel;
    private final String leapLabel;

    /**
     * Passed to onDateSet2 on confirm. It is read from memoField only when that view is non-null.
     */
    private String memo;

    /**
     * Pixel widths computed in onCreate from the dialog width. They are used for the fields, the
     * keypad keys and the two bottom buttons.
     */
    private int fieldWidth;
    private int keyWidth;
    private int barWidth;

    /**
     * Index 0 year, 1 month, 2 day. Entries for fields excluded by fieldmask stay null, and
     * setFieldValue returns false for them.
     */
    private final TextView[] fields;
    /**
     * Index of the highlighted field, or -1. selectdText is the matching TextView and receives
     * keypad digits.
     */
    private int selectd;
    private TextView selectdText;
    /**
     * Keypad key with id 2. Its text shows the current calendar type, and it is disabled when
     * new_entity is false.
     */
    private Button btnlunar;
    /**
     * View id that the repeating runnable passes to onStepClicked while a long press lasts.
     */
    private int repeatButtonId;

    private Runnable repeatRunnable;
    private Handler repeatHandler;

    /**
     * Stops repeating when the finger lifts or the gesture is cancelled. Returning false lets the
     * button's own click and long-click handling continue.
     */
    private final View.OnTouchListener repeatStopper = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                cancelRepeat();
            }
            return false;
        }
    };

    /**
     * Reused by updateTitle to compute the day of week of the solar date.
     */
    private final Calendar calendar;

    /**
     * @param context    The context the dialog is to run in.
     * @param callback   How the parent is notified that the date is set.
     * @param reqId      A request id returned by getRequestCode().
     * @param memo       not used
     * @param oldMemo    not used
     * @param initate    an array of int composed of years, months and days
     * @param fieldmask  a field mask (1: year, 2: month, 4: day)
     * @param caltype    0: solar, 1: lunar, 2: leap lunar
     * @param new_entity true to enable the calendar type button
     */
    public DatePickerDialog2(Context context, Callback callback, int reqId, String memo, String oldMemo, int[] initate, int fieldmask, int caltype, boolean new_entity) {
        // Uses a transparent dialog style; the size is set later through the window layout in
        // showDialog.
        super(context, StyleRes.ThemeDialogTransparent);

        // Strings and colors come from this themed context. The raw context parameter is still
        // used for the first toast and for GanjiCalendar.loadResources.
        this.context = HlcApplication.createInstance(context).getThemedContext();
        this.callback = callback;
        this.reqId = reqId;
        this.new_entity = new_entity;

        fields = new TextView[3];
        selectd = -1;
        maxYear = 2050;
        minYear = 1900;

        this.fieldmask = fieldmask;

        // 전달된 날짜로 년, 월, 일 설정.
        if (null == initate) {
            // With no initial date the dialog starts on LunarCalendar's today and forces solar,
            // ignoring the caltype argument.
            initate = new int[]{LunarCalendar.year, LunarCalendar.month, LunarCalendar.day};
            caltype = 0;
        }
        this.caltype = caltype;
        boolean is_lunar = caltype != 0;
        boolean is_leap = caltype == 2;
        // isValid takes the leap flag as 1/0. An invalid start date shows a toast and falls back
        // to today's numbers, while caltype stays as passed.
        if (!LunarCalendar2.isValid(initate[0], initate[1], initate[2], is_lunar, is_leap ? 1 : 0)) {
            String invalidDateStr = buildInvalidDateMessage(initate[0], initate[1], initate[2]);

            // Toast message
            String toastmsg = this.context.getString(ResourceIds.msg_not_exsit_date) + "(" + invalidDateStr + ") " + this.context.getString(ResourceIds.msg_set_today);
            ToastHelper.showTextToast(context, 0, toastmsg, 1);

            initate = new int[]{LunarCalendar.year, LunarCalendar.month, LunarCalendar.day};
        }
        this.year = initate[0];
        this.month = initate[1];
        this.day = initate[2];

        // Copies of the start date, kept as fallbacks for invalid input.
        this.initialYear = initate[0];
        this.initialMonth = initate[1];
        this.initialDay = initate[2];

        // Normal and highlighted field text colors, swapped by setFieldSelected.
        titleTextColor = ContextCompat.getColor(this.context, ColorRes.datepicker_text_color);
        selectedTextColor = ContextCompat.getColor(this.context, ColorRes.skyblue_ff0099ff);

        GanjiCalendar.loadResources(context);
        // Month length for the start date, needed before the first day step.
        this.daysInMonth = LunarCalendar2.daysInMonth(year, month, is_lunar, is_leap);

        this.calendar = LocaleUtils.getCalendar();

        solarLabel = this.context.getString(ResourceIds.solar);
        lunarLabel = this.context.getString(ResourceIds.lunar_N_normal);
        leapLabel = this.context.getString(ResourceIds.lunar_N_leap);
    }

    /**
     * Cancelling goes through the dialog's dismiss path, so onDismiss then clears current.
     */
    public static void cancelCurrent() {
        if (null != current) {
            current.cancel();
        }
    }

    // 요청 번호
    private final int reqId;
    // 필드 마스크
    private final int fieldmask;
    /**
     * True enables the calendar-type key and gives it a label.
     */
    private final boolean new_entity;

    public int getRequestCode() {
        return this.reqId;
    }

    /**
     * Zero until onCreate has run. showDialog reads it only after show().
     */
    public int getDialogWidth() {
        return this.dlgWidth;
    }

    private final int titleTextColor, selectedTextColor;

    /**
     * Deselecting first commits the field's text through setFieldValue without moving focus, which
     * may correct it and show a toast, and then restores the normal look. Selecting un-highlights
     * the previous field, so at most one field is highlighted.
     */
    public void setFieldSelected(int id, boolean selected) {
        if (!selected) {
            setFieldValue(id, -1, false);
            if (selectdText == fields[id]) {
                selectdText = null;
            }
            fields[id].setBackgroundResource(DrawableRes.shape_datetime_pick);
            fields[id].setTextColor(titleTextColor);
            if (id == selectd) {
                selectd = -1;
            }
            return;
        }
        if (selectdText != fields[id]) {
            // 이전 항목을 선택되지 않음 상태로 변경.
            if (null != selectdText) {
                selectdText.setBackgroundResource(DrawableRes.shape_datetime_pick);
                selectdText.setTextColor(titleTextColor);
            }
            selectdText = fields[id];
        }
        selectdText.setBackgroundResource(DrawableRes.shape_datetime_pick_btn);
        selectdText.setTextColor(selectedTextColor);
        selectd = id;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // 취소 시 별도 처리 없음.
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Any click first stops a running long-press repeat.
        cancelRepeat();

        // Key id 1 is backspace. It selects the year field if nothing is selected, then removes
        // the last character. A single remaining character becomes null, which leaves the field
        // empty.
        if (id == 1) {
            if (selectdText == null) {
                setFieldSelected(0, true);
            }

            String text;
            if (!TextUtils.isEmpty(text = CursorUtils.getTextOrNull(selectdText))) {
                if (text.length() == 1) {
                    text = null;
                } else {
                    text = text.substring(0, text.length() - 1);
                }
                selectdText.setText(text);
            }
            return;
        }
        // Key id 2 is the calendar-type key.
        if (id == 2) {
            applyTypedInput();
            return;
        } else if (id == ViewIds.datepicker_fda_textview || id == ViewIds.datepicker_hour_textview ||
                id == ViewIds.datepicker_min_textview) {
            // 모든 입력 필드 텍스트 설정.
            setFieldValue(0, -1, id == ViewIds.datepicker_fda_textview);
            // Each field is committed so half-typed values in the others are checked before focus
            // moves. Only the tapped field passes true and becomes selected.
            setFieldValue(1, -1, id == ViewIds.datepicker_hour_textview);
            setFieldValue(2, -1, id == ViewIds.datepicker_min_textview);
            return;
        } else if (id == ViewIds.datepicker_yes_button) {
            // 확인
            if (memoField != null && null == (memo = CursorUtils.getTextOrNull(memoField))) {
                // alert
                ToastHelper.showResToast(context, ResourceIds.notice, ResourceIds.msg_plz_enter_text, 0);
                return;
            }
            // 모든 입력 필드 보정.
            for (int i = 0; i < 3; i++) {
                // The fields are committed in order year, month, day, so the day is checked
                // against the committed year and month. A true result means a value was corrected,
                // so confirm stops and the user sees the corrected value and its toast.
                if (setFieldValue(i, -1, false)) {
                    return;
                }
            }
            boolean is_lunar = caltype != 0;
            boolean is_leap = caltype == 2;
            // Final check on the whole date in the active calendar before the callback is
            // notified.
            if (!LunarCalendar2.isValid(year, month, day, is_lunar, is_leap ? 1 : 0)) {
                // Alert
                String invalidDateStr = buildInvalidDateMessage(year, month, day);
                ToastHelper.showTextToast(context, 0, context.getString(ResourceIds.msg_not_exsit_date) + "(" + invalidDateStr + ")", 1);
                return;
            }
            if (callback != null) {
                callback.onDateSet2(this, memo, year, month, day, is_lunar, is_leap);
            }
            dismiss();
            return;
        } else if (id == ViewIds.datepicker_no_button) {
            // 취소
            if (callback != null) {
                callback.onDateCancel(this);
            }
            dismiss();
            return;
        } else {
            // Keypad ids 3 to 12 are digits 0 to 9. If nothing is selected, the year field is
            // chosen first.
            if (id >= 3 && id <= 12) {
                if (selectdText == null) {
                    // 입력 필드가 선택되었는지 확인하고 그렇지 않으면 연도 필드 선택.
                    setFieldSelected(0, true);
                }

                // 입력된 숫자를 텍스트에 추가.
                String additional;
                // For example, key id 10 becomes digit 7.
                id -= 3;
                String text = CursorUtils.getTextOrNull(selectdText);
                // An empty field takes the digit as its whole text.
                if (text == null) {
                    selectdText.setText(String.valueOf(id));
                    return;
                }

                additional = text + id;
                // 입력 가능한 자릿수를 초과하지 않을 경우.
                if (additional.length() <= max_text_lengths[selectd]) {
                    // Set text.
                    selectdText.setText(additional);
                }

                // 4자리 연도를 모두 입력한 경우.
                if (selectdText.getId() == ViewIds.datepicker_fda_textview && additional.length() == 4) {
                    // 입력 가능 범위를 벗어난 연도는 범위 끝 값으로 설정.
                    int inp = CursorUtils.parseIntOrDefault(additional, 0);
                    // Only a completed 4-digit year is checked here. Typing 1899 shows the range
                    // toast and sets the text to 1900, and 2100 becomes 2050. The year value
                    // itself changes only when the field is committed.
                    if (inp < minYear || inp > maxYear) {
                        String msg = context.getString(ResourceIds.msg_year_of_input_range) + "\n(" + minYear + " ~ " + maxYear + ")";
                        ToastHelper.showTextToast(context, 0, msg, 1);

                        selectdText.setText(String.valueOf(inp >= minYear ? maxYear : minYear));
                        return;
                    }
                }
            } else {
                // 좌우 증감 버튼
                onStepClicked(id);
            }
        }
    }

    /**
     * show() triggers onCreate, which computes dlgWidth. The window width can only be set
     * afterwards, so setLayout follows show(), with height wrapping the content.
     */
    public static DatePickerDialog2 showDialog(Context context, Callback callback, int reqId, String memo, String oldMemo, int[] initate, int fieldmask, int caltype, boolean new_entity) {
        current = new DatePickerDialog2(context, callback, reqId, memo, oldMemo, initate, fieldmask, caltype, new_entity);
        current.show();
        current.getWindow().setLayout(current.getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        return current;
    }

    /**
     * Mask 7 shows all three fields and passes no memo.
     */
    public static DatePickerDialog2 showWithMask(Context context, Callback callback, int reqId, int[] initate, int caltype, boolean new_entity) {
        return showDialog(context, callback, reqId, null, null, initate, 7, caltype, new_entity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnCancelListener(this);
        setOnDismissListener(this);

        setContentView(LayoutIds.ui_datepicker_dialog);

        final double TITLE_BAR_RATIO = 0.9;
        // 90% of the shorter screen side. For example, a 1080×2340 screen gives 972.
        dlgWidth = (int) (Math.min(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight) * TITLE_BAR_RATIO);

        // Both sides of the content area lose ScreenMetrics.toDp(14). Fields then lose two
        // toDp(48) steps for their left and right buttons.
        int dlgContentPadding = (ScreenMetrics.toDp(14.0F) * 2);
        int dlgContentWidth = dlgWidth - dlgContentPadding;

        // 입력 필드 너비: 좌우 버튼 너비를 뺀 값.
        final int SPACETOTAL = 48;
        int FIELDBTNCOUNT = 2;
        fieldWidth = dlgContentWidth - (ScreenMetrics.toDp(SPACETOTAL) * FIELDBTNCOUNT);

        // 키패드는 4열, 하단 버튼은 2열.
        keyWidth = (dlgContentWidth) / 4;
        barWidth = (dlgContentWidth - ScreenMetrics.dividerWidth) / 2;

        // dateTextFrame must be found before setupFieldViews and setupKeypad, which look up and
        // append views through it.
        dateTextFrame = (LinearLayout) findViewById(ViewIds.lytDatesKeypad);

        titleView = (TextView) findViewById(ViewIds.datepicker_title_textview);

        // Order matters: fields are set up first so one is selected, setupKeypad assigns btnlunar
        // before labeling it, and updateTitle needs titleView.
        setupFieldViews();
        setupKeypad();
        setupActionButtons();

        updateTitle();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared on every dismiss, so cancelCurrent no longer sees this instance.
        current = null;

        if (null == context) {
            return;
        }
        context = null;
        callback = null;

        ScreenMetrics.reset();
        // Removes any posted repeat so no step runs after the dialog is gone.
        cancelRepeat();
    }

    /**
     * Holds the field rows; setupKeypad appends the keypad below them.
     */
    LinearLayout dateTextFrame;

    /**
     * For each set bit it wires the field and its step buttons and sets the initial text, and
     * hides the row otherwise. The first shown field gets selected. For example, mask 3 shows year
     * and month, hides day and selects year, while mask 6 selects month.
     */
    private void setupFieldViews() {
        int[] fieldMasks = {1, 2, 4};
        int[] rootLayoutIds = {ViewIds.datepicker_year_layout, ViewIds.datepicker_hour_layout, ViewIds.datepicker_min_layout};
        int[] textViewIds = {ViewIds.datepicker_fda_textview, ViewIds.datepicker_hour_textview, ViewIds.datepicker_min_textview};
        int[] leftButtonIds = {ViewIds.datepicker_fda_left_button, ViewIds.datepicker_hour_left_button, ViewIds.datepicker_min_left_button};
        int[] rightButtonIds = {ViewIds.datepicker_fda_right_button, ViewIds.datepicker_hour_right_button, ViewIds.datepicker_min_right_button};
        String[] initialValues = {String.valueOf(year), String.valueOf(month), String.valueOf(day)};

        int selectable = -1;
        for (int i = 0; i < 3; i++) {
            if ((fieldmask & fieldMasks[i]) != 0) {
                fields[i] = (TextView) dateTextFrame.findViewById(textViewIds[i]);
                ViewGroup.LayoutParams params = fields[i].getLayoutParams();
                params.width = fieldWidth;
                fields[i].setOnClickListener(this);
                fields[i].setText(initialValues[i]);

                ImageButton left = (ImageButton) findViewById(leftButtonIds[i]);
                left.setOnClickListener(this);
                left.setOnLongClickListener(this);
                left.setOnTouchListener(repeatStopper);

                ImageButton right = (ImageButton) findViewById(rightButtonIds[i]);
                right.setOnClickListener(this);
                right.setOnLongClickListener(this);
                right.setOnTouchListener(repeatStopper);

                if (selectable < 0) {
                    selectable = i;
                }
            } else {
                findViewById(rootLayoutIds[i]).setVisibility(View.GONE);
            }
        }

        // Whatever fieldmask is, setFieldSelected is called with the first field whose bit is set.
        setFieldSelected(selectable, true);
    }

    private void setupKeypad() {
        // 3~12: 숫자 0~9, 1: 지우기, 2: 양력/음력 전환
        int[][] keypadIds = {
                {10, 11, 12, 1},
                {7, 8, 9, 2},
                {4, 5, 6, 3},
        };

        // After mapping id − 3 to digits, the rows read 7 8 9 back / 4 5 6 type / 1 2 3 0. These
        // raw ids are the ones onClick tests before the layout ids.
        ViewGroup wrapped = ScreenMetrics.createLayout(context, LinearLayout.VERTICAL, 0);

        // One LayoutParams instance, keyWidth wide and datepicker_keypad_cy tall, is shared by all
        // twelve keys.
        int btnY = ResourceHelper.getDimensionPixelSize(DimenRes.datepicker_keypad_cy);
        LinearLayout.LayoutParams layoutParamsOfKeypadRow = new LinearLayout.LayoutParams(keyWidth, btnY);
        layoutParamsOfKeypadRow.gravity = Gravity.CENTER_VERTICAL;

        ColorStateList colorStateList = ContextCompat.getColorStateList(context, ColorRes.colors_btn_datetime_pick);;

        for (int cntRow = 0; cntRow < 3; cntRow++)
        {
            LinearLayout subLayout = ScreenMetrics.createLayout(context, LinearLayout.HORIZONTAL, 0);
            subLayout.setPadding(0, 0, 0, 0);

            for (int cntCol = 0; cntCol < 4; cntCol++) {

                int keypadId = keypadIds[cntRow][cntCol];

                Button button = new Button(context);
                button.setId(keypadId);
                button.setBackgroundResource(DrawableRes.btn_datetime_pick_drawable);
                button.setPadding(0, 0, 0, 0);

                button.setTextColor(colorStateList);

                button.setOnClickListener(this);

                // Digit keys show their digit, key 1 a left-arrow string, and key 2 gets its text
                // from updateCalendarTypeLabel.
                if (keypadId >= 3)
                {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
                    String contentDesc = String.valueOf(keypadId - 3);
                    button.setText(contentDesc);
                    button.setContentDescription(contentDesc);
                }
                else if (keypadId == 1)
                {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
                    String contentDesc = context.getString(ResourceIds.leftArrow);
                    button.setText(contentDesc);
                    button.setContentDescription(contentDesc);
                }
                else if (keypadId == 2)
                {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
                    btnlunar = button;
                    button.setContentDescription(context.getString(ResourceIds.lunar));
                }

                subLayout.addView(button, layoutParamsOfKeypadRow);
            }

            wrapped.addView(subLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        dateTextFrame.addView(wrapped, params);

        // When new_entity is false the type key is disabled and gets no text, only its content
        // description.
        if (new_entity) {
            updateCalendarTypeLabel();
        } else {
            btnlunar.setEnabled(false);
        }
    }

    /**
     * Both buttons are barWidth wide and route clicks to onClick, which tells them apart by id.
     */
    private void setupActionButtons() {
        Button button = (Button) findViewById(ViewIds.datepicker_no_button);
        ViewGroup.LayoutParams params = button.getLayoutParams();
        params.width = barWidth;
        button.setOnClickListener(this);

        button = (Button) findViewById(ViewIds.datepicker_yes_button);
        params = button.getLayoutParams();
        params.width = barWidth;
        button.setOnClickListener(this);
    }

    /**
     * Builds the full "not existing date" message. For example, solar 2023, 2, 30 gives the
     * message followed by "(2023.02.30)". Lunar dates add the lunar label before the date and the
     * leap or normal label after it.
     */
    private String buildInvalidDateMessage(int year, int month, int day) {
        String invalidDateStr;
        if (caltype == 0) {
            invalidDateStr = String.format(LocaleUtils.locale, "%04d.%02d.%02d", year, month, day);
        } else {
            invalidDateStr = String.format(LocaleUtils.locale, "%s %04d.%02d.%02d %s",
                    context.getString(ResourceIds.lunar),
                    year,
                    month,
                    day,
                    context.getString(caltype == 2 ? ResourceIds.leap : ResourceIds.normal));
        }
        return context.getString(ResourceIds.msg_not_exsit_date) + "(" + invalidDateStr + ")";
    }

    /**
     * numdata is first the step size 1, then reused as the index of the field that changed, or -1
     * for an unknown id. Year steps clamp to minYear..maxYear, months wrap 12↔1, and days wrap
     * using daysInMonth. After a year or month change, clampDayToMonth shortens the day if needed.
     * For example, solar 2024-03-31 stepped one month back becomes 2024-02-29, and the day field
     * is updated.
     */
    private void onStepClicked(int id) {
        int changed;
        int numdata = 1;
        if (id == ViewIds.datepicker_fda_left_button) {
            // 이전 년
            changed = Math.max(minYear, year - numdata);
            year = changed;
            if (clampDayToMonth() && fields[2] != null) {
                fields[2].setText(String.valueOf(day));
            }
            numdata = 0;
        } else if (id == ViewIds.datepicker_fda_right_button) {
            // 다음 년
            changed = Math.min(maxYear, year + numdata);
            year = changed;
            if (clampDayToMonth() && fields[2] != null) {
                fields[2].setText(String.valueOf(day));
            }
            numdata = 0;
        } else if (id == ViewIds.datepicker_hour_left_button) {
            // 이전 월
            changed = month - numdata;
            if (changed == 0) {
                changed = 12;
            }
            month = changed;
            if (clampDayToMonth() && fields[2] != null) {
                fields[2].setText(String.valueOf(day));
            }
            numdata = 1;
        } else if (id == ViewIds.datepicker_hour_right_button) {
            // 다음 월
            changed = month + numdata;
            if (changed == 13) {
                changed = 1;
            }
            month = changed;
            if (clampDayToMonth() && fields[2] != null) {
                fields[2].setText(String.valueOf(day));
            }
            numdata = 1;
        } else if (id == ViewIds.datepicker_min_left_button) {
            // 이전일
            changed = day - numdata;
            if (changed == 0) {
                // Day 1 stepped back wraps to the month's last day, e.g. 30 in a 30-day month.
                changed = daysInMonth;
            }
            day = changed;
            numdata = 2;
        } else if (id == ViewIds.datepicker_min_right_button) {
            // 다음일
            changed = day + numdata;
            if (changed > daysInMonth) {
                changed = 1;
            }
            day = changed;
            numdata = 2;
        } else {
            numdata = -1;
            changed = 0;
        }
        if (changed > 0) {
            // The field variable was already assigned, so setFieldValue sees no change and leaves
            // text and title alone. The setText and updateTitle below do that work.
            setFieldValue(numdata, changed, true);

            switch (numdata) {
                case 0:
                    // Updating the fallbacks makes later invalid typed input revert to the stepped
                    // value.
                    initialYear = this.year;
                    break;

                case 1:
                    initialMonth = this.month;
                    // Month length for the new month; day wrapping in later steps uses it.
                    daysInMonth = LunarCalendar2.daysInMonth(year, month, caltype != 0, caltype == 2);
                    break;

                case 2:
                    initialDay = this.day;
                    break;
            }

            fields[numdata].setText(String.valueOf(changed));
            // 팝업 컨트롤(제목) 갱신
            updateTitle();
        }
        // The stepped field becomes the selected one, so keypad digits go there next.
        setFieldSelected(numdata, true);
    }

    /**
     * Each run steps once and reposts itself 100 ms later. The first run is posted immediately by
     * onLongClick.
     */
    private Runnable makeLongClickHandler() {
        return new Runnable() {
            @Override
            public void run() {
                // long click repeatedly (until getting up) by get repeatButtonId
                if (repeatButtonId >= 0) {
                    // continue to loop
                    onStepClicked(repeatButtonId);
                    // This repeats every 100 ms for as long as repeatButtonId is set and the
                    // runnable is still posted. cancelRepeat() stops it when the finger is lifted
                    // or on the next click.
                    repeatHandler.postDelayed(this, 100L);
                }
            }
        };
    }

    /**
     * Called at the start of onClick, on touch up or cancel, and on dismiss. The handler is
     * dropped too, so the next long press creates a fresh one.
     */
    private void cancelRepeat() {
        if (repeatRunnable != null) {
            repeatHandler.removeCallbacks(repeatRunnable);
            repeatRunnable = null;
        }
        repeatHandler = null;
    }

    /**
     * Recomputes the month length for the current year, month and type. It returns true only when
     * the day had to shrink, e.g. day 31 in a 30-day month becomes 30.
     */
    private boolean clampDayToMonth() {
        daysInMonth = LunarCalendar2.daysInMonth(year, month, caltype != 0, caltype == 2);
        if (day > daysInMonth) {
            day = daysInMonth;
            return true;
        }

        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        // long click to repeat
        int id = view.getId();

        // One runnable is reused across presses; only repeatButtonId changes.
        if (repeatRunnable == null) {
            repeatRunnable = makeLongClickHandler();
        }
        repeatButtonId = id;
        if (repeatHandler == null) {
            repeatHandler = new Handler();
        }
        // Posts at once, so the first repeated step follows the long press directly.
        repeatHandler.post(repeatRunnable);

        // 계속 진행 할 것인가?
        return false;
    }

    /**
     * A negative value means "parse the field's text", and empty or non-numeric text parses to 0,
     * which is then out of range. Year out of range reverts to initialYear, month outside 1–12
     * reverts to initialMonth, day ≤ 0 reverts to initialDay, and day past the month's end becomes
     * the last day. Any change rewrites the text and title. It returns true only when a value was
     * corrected.
     */
    public boolean setFieldValue(int id, int value, boolean change_focus) {
        int changed = value;
        boolean corrected = false;
        boolean modified = false;
        TextView text = fields[id];
        if (text == null) {
            return false;
        }

        if (changed < 0) {
            String inp = CursorUtils.getTextOrNull(text);
            changed = CursorUtils.parseIntOrDefault(inp, 0);
        }

        String msg = null;
        switch (id) {
            case 0:
                // 입력된 연도
                if (changed != year) {
                    year = changed;
                    modified = true;
                }
                // 입력된 연도가 범위에 포함되는가?
                if (changed < minYear || changed > maxYear) {
                    // For example, typed 2100 is out of range, so the year reverts to initialYear
                    // and the range toast is shown.
                    changed = initialYear;
                    year = changed;
                    msg = context.getString(ResourceIds.msg_year_of_input_range) + "\n(" + minYear + " ~ " + maxYear + ")";
                    corrected = true;
                    modified = true;
                }
                break;

            case 1:
                // 입력된 월
                if (changed != month) {
                    month = changed;
                    modified = true;
                }
                if (changed <= 0 || changed > 12) {
                    changed = initialMonth;
                    // The message is built after month takes the bad value, so typing 13 shows
                    // that month before it reverts.
                    msg = buildInvalidDateMessage(year, month, day);
                    month = changed;
                    corrected = true;
                    modified = true;
                }
                break;

            case 2:
                // 입력된 일
                if (changed != day) {
                    day = changed;
                    modified = true;
                }
                if (changed <= 0) {
                    msg = buildInvalidDateMessage(year, month, changed);
                    day = changed = initialDay;
                    corrected = true;
                    modified = true;
                } else {
                    // Solar months use solarDaysInMonth, and lunar months use lunarDaysInMonth
                    // with the leap flag. For example, 31 in solar April becomes 30, with a toast.
                    int lastDate = (caltype == 0) ? LunarCalendar2.solarDaysInMonth(year, month) : LunarCalendar2.lunarDaysInMonth(year, month, caltype == 2);
                    if (changed > lastDate) {
                        msg = buildInvalidDateMessage(year, month, changed);
                        day = changed = lastDate;
                        corrected = true;
                        modified = true;
                    }
                }
                break;
        }

        // 변경되었을 경우. 텍스트뷰를 다시 설정.
        if (modified) {
            fields[id].setText(String.valueOf(changed));

            // 팝업 제목 텍스트 재설정!
            updateTitle();
        }

        // 포커스 변경을 연결했는가?
        if (change_focus) {
            setFieldSelected(id, true);
        }

        // The toast comes after the text is corrected, so the field already shows the replacement
        // value.
        if (null != msg) {
            ToastHelper.showTextToast(context, 0, msg, 1);
        }
        // 잘못된 값이 보정된 경우.
        return corrected;
    }

    private TextView titleView;
    private EditText memoField;

    /**
     * The label follows caltype: solar for 0, lunar for 1, leap for 2.
     */
    private void updateCalendarTypeLabel() {
        if (caltype != 0) {
            btnlunar.setText(caltype == 2 ? leapLabel : lunarLabel);
            return;
        }
        btnlunar.setText(solarLabel);
    }

    /**
     * Run by the calendar-type key. It first adopts typed values if they are valid in the current
     * calendar, then moves to the next type and converts the date when a branch exists for that
     * pair. Any unparseable field ends it silently.
     */
    private void applyTypedInput() {
        int inputYear = CursorUtils.parseIntOrDefault(CursorUtils.getTextOrNull(fields[0]), -1);
        int inputMonth = CursorUtils.parseIntOrDefault(CursorUtils.getTextOrNull(fields[1]), -1);
        int inputDay = CursorUtils.parseIntOrDefault(CursorUtils.getTextOrNull(fields[2]), -1);
        int targetCalType;
        int[] converted;

        if (inputYear == -1 || inputMonth == -1 || inputDay == -1) {
            return;
        }

        // Typed numbers differing from the working date must be valid in the current calendar, or
        // a toast is shown and nothing changes.
        if (inputYear != year || inputMonth != month || inputDay != day) {
            if (caltype == 0) {
                if (!LunarCalendar2.isValidSolar(inputYear, inputMonth, inputDay)) {
                    ToastHelper.showResToast(context, 0, ResourceIds.msg_not_exsit_date, 1);
                    return;
                }
            } else if (LunarCalendar2.isValidLunar(inputYear, inputMonth, inputDay) == null) {
                ToastHelper.showResToast(context, 0, ResourceIds.msg_not_exsit_date, 1);
                return;
            }
            year = inputYear;
            month = inputMonth;
            day = inputDay;
        }

        // 양력 -> 음력 -> 윤달 -> 양력 순으로 전환
        targetCalType = caltype == 0 ? 1 : caltype == 1 ? 2 : 0;
        if (targetCalType != 0) {
            boolean isLeapTarget = targetCalType == 2;
            // The current numbers go to solarToLunar as solar. If that fails, a lunar target stops
            // with a toast, while a leap target falls back to solar.
            converted = LunarCalendar2.solarToLunar(year, month, day);
            if (converted == null) {
                if (!isLeapTarget) {
                    ToastHelper.showResToast(context, 0, ResourceIds.msg_not_exsit_lunardate, 1);
                    return;
                }
                targetCalType = 0;
            }
        }

        ScreenMetrics.reset();
        // Solar→lunar uses solarToLunar, and any type→solar uses lunarToSolar with the current
        // leap flag. A leap target has no conversion branch here, so success stays false and only
        // caltype changes, keeping the numbers. For example, solar 2024-02-10 becomes the lunar
        // date returned by solarToLunar, and the fields are rewritten.
        if (caltype != targetCalType) {
            try {
                boolean success = false;
                if (targetCalType == 0) {
                    converted = LunarCalendar2.lunarToSolar(year, month, day, caltype == 2);
                    if (converted != null) {
                        year = converted[0];
                        month = converted[1];
                        day = converted[2];
                        success = true;
                    }
                } else if (targetCalType == 1) {
                    if (caltype == 0) {
                        converted = LunarCalendar2.solarToLunar(year, month, day);
                        if (converted != null) {
                            year = converted[0];
                            month = converted[1];
                            day = converted[2];
                            success = true;
                        }
                    } else {
                        converted = LunarCalendar2.lunarToSolar(year, month, day, caltype == 2);
                        if (converted != null) {
                            converted = LunarCalendar2.toLunarFromSolar(converted[0], converted[1], converted[2]);
                            if (converted != null) {
                                year = converted[0];
                                month = converted[1];
                                day = converted[2];
                                success = true;
                            }
                        }
                    }
                }

                if (!success) {
                    // 변환 없이 달력 종류만 변경
                    caltype = targetCalType;
                } else {
                    fields[0].setText(String.valueOf(year));
                    fields[1].setText(String.valueOf(month));
                    fields[2].setText(String.valueOf(day));
                    caltype = targetCalType;
                    // 팝업 제목 갱신
                    updateTitle();
                }
            } catch (Exception e) {
                // On an exception caltype and the date stay as they were, and only the error is
                // logged.
                LogUtils.logException(e);
            }
        }

        // Month length and label always follow the final caltype, whether or not the date was
        // converted.
        daysInMonth = LunarCalendar2.daysInMonth(year, month, caltype != 0, caltype == 2);
        updateCalendarTypeLabel();
    }

    /**
     * Lunar dates are first converted to solar for the weekday; if that fails the title is left
     * unchanged. Mask 7 shows the entered numbers with the weekday, mask 3 shows year and month,
     * mask 1 shows the solar year with its ganji names, and other masks keep the current title.
     */
    private void updateTitle() {
        int solarYear = year;
        int solarMonth = month;
        int solarDay = day;
        String suffix = "";
        int dayOfWeek;

        if (caltype != 0) {
            int[] converted = LunarCalendar2.lunarToSolar(year, month, day, caltype == 2);
            if (converted == null) {
                return;
            }
            solarYear = converted[0];
            solarMonth = converted[1];
            solarDay = converted[2];
            suffix = "(음) ";
        }

        switch (fieldmask) {
            case 7:
                // Calendar months are zero-based, hence solarMonth − 1. DAY_OF_WEEK runs 1
                // (Sunday) to 7, so dayOfWeek − 1 indexes the short name table.
                calendar.set(solarYear, solarMonth - 1, solarDay);
                dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                String title = suffix + String.format(LunarCalendar.getDateFormat(), year, month, day, ResourceHelper.shortDayOfWeekNames[dayOfWeek - 1]);
                titleView.setText(title);
                break;
            case 3:
                // 팝업 제목 가이드 갱신
                String str = String.format(Locale.getDefault(), "%d년 %d월", year, month);
                // 팝업 제목 텍스트 재설정!
                titleView.setText(suffix + str);
                break;
            case 1:
                // The markup is rendered through Html.fromHtml so the ganji part shows in smaller
                // text.
                str = solarYear + "년 <small>" + GanjiCalendar.yearGanjiHangul(solarYear, 3, 1) + "(" + GanjiCalendar.yearGanjiHanja(solarYear, 3, 1) + ")</small>";
                titleView.setText(Html.fromHtml(str));
                break;
            default:
                break;
        }
    }
}
