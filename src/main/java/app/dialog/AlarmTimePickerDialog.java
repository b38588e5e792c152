/*
 * Dialog for picking a reminder setting made of three numeric fields and an AM/PM toggle. The
 * fields are an offset from 0 to 7 at index YEAR_INDEX, a 12-hour hour and a minute. Values change
 * through arrow buttons, long-press repeat and an on-screen digit keypad. Each field has a working
 * value and a saved copy that only arrow steps update. applyValue parses typed text, checks its
 * range, and on out-of-range input reverts to the saved copy and shows a toast. Confirming
 * re-checks the three fields in order and calls TimeSetListener.onTimeSet only if all pass; the no
 * button calls onTimeCancelled. Build it with show2, which shows the dialog before sizing its
 * window.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.valdarex.hlc.base.application.HlcApplication;

import calendar.ganji.GanjiCalendar;

import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.StyleRes;
import app.calendar.ViewIds;
import screen.ScreenMetrics;
import app.toast.ToastHelper;
import app.util.CursorUtils;
import app.util.LocaleUtils;
import app.util.ResourceHelper;

import java.util.Calendar;

final public class AlarmTimePickerDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Callbacks for the two buttons that close the dialog. A cancel by back or outside touch
     * reaches neither, because onCancel does nothing.
     */
    public static interface TimeSetListener {
        void onTimeSet(AlarmTimePickerDialog dialog, int fdaValue, int hour, int minute, int ampm);
        void onTimeCancelled(AlarmTimePickerDialog dialog);
    }

    /**
     * Maximum number of typed digits per field, indexed like mTimeViews: one for the offset, two
     * each for hour and minute.
     */
    private final byte[] mMaxDigits = new byte[] {1, 2, 2};

    private final int mInitialMode;

    /**
     * Keypad button ids. Digit keys use mMinDigitId and up, so a key's digit is its id minus 3: id
     * 3 is 0 and id 12 is 9. Ids 1 and 2 are delete and AM/PM. onClick tells keys apart from
     * layout views by these small ids.
     */
    private final int mDeleteId = 1;
    private final int mAmPmId = 2;
    private final int mMinDigitId = 3;

    private final TextView[] mTimeViews;
    private final int mTextColor;
    private final int mHighlightColor;
    public final static int YEAR_INDEX = 0;
    public final static int HOUR_INDEX = 1;
    public final static int MINUTE_INDEX = 2;

    /**
     * Last dialog created by show2; cleared in onDismiss.
     */
    private static AlarmTimePickerDialog dp = null;

    private Context mContext;
    private TimeSetListener mDateSetListener;

    private LinearLayout mKeypadLayout;
    private Handler mHandler;
    private int mDpWidth;
    private int mDateTextViewWidth;
    private int mCheckKeySize;
    private int mYesNoButtonWidth;

    /**
     * Milliseconds between steps while an arrow button is held.
     */
    private final int repeatPeriod = 100;
    /**
     * Id of the held arrow button, which the repeat runnable passes to adjustValue on each step.
     */
    private int mLongPressId;
    private Runnable mRepeatRunnable;

    /**
     * Field that is highlighted and receives keypad input; null when no field is selected.
     */
    private TextView mFocusedView;

    private Button mAmPmButton;
    private TextView mTitleTextView;

    // check values
    private int fdaValue;
    /**
     * Working hour and minute. applyValue writes parsed input here before checking its range, then
     * restores the saved value if the check fails.
     */
    private int hour;
    private int minute;
    private int amPm;

    // save values
    private int fdaValueSaved;
    /**
     * Last accepted values, seeded by the constructor and updated only by arrow steps in
     * adjustValue. Invalid typed input falls back to these.
     */
    private int hourSaved;
    private int minuteSaved;

    /**
     * Index of the highlighted field, or -1 when none. Keypad input uses it to look up mMaxDigits
     * and to choose the field to re-check.
     */
    private int mFocusedTimeIndex;

    public AlarmTimePickerDialog(Context context, TimeSetListener callBack,
                                 int mode,
                                 int[] initialValues, int amPm) {
        super(context, StyleRes.ThemeDialogTransparent);
        this.mContext = context;
        mDateSetListener = callBack;
        this.mInitialMode = mode;
        mTimeViews = new TextView[3];
        mFocusedTimeIndex = -1;

        Calendar calendar = LocaleUtils.getCalendar();
        // With no initial values the offset starts at 0 and the clock fields come from the current
        // time. Calendar.HOUR is 0 to 11, so noon and midnight are shown as 12.
        if (initialValues == null) {
            int h = calendar.get(Calendar.HOUR);
            initialValues = new int[] {0, h == 0 ? 12 : h, calendar.get(Calendar.MINUTE)};
            amPm = calendar.get(Calendar.AM_PM);
        }

        // Working and saved copies start equal, so invalid input entered before any arrow step
        // reverts to the initial value.
        fdaValue = fdaValueSaved = initialValues[0];
        hour = hourSaved = initialValues[1];
        minute = minuteSaved = initialValues[2];
        this.amPm = amPm;

        // Normal text color comes from the app's themed context; the highlight color comes from
        // plain resources.
        HlcApplication app = HlcApplication.createInstance(context);
        Context themedContext = app.getThemedContext();
        Resources res = context.getResources();

        mTextColor = ContextCompat.getColor(themedContext, ColorRes.datepicker_text_color);
        mHighlightColor = res.getColor(ColorRes.skyblue_ff0099ff);

        GanjiCalendar.loadResources(context);
    }

    /**
     * Finds the three value views and their arrow buttons, sizes each value view to the width
     * computed in onCreate, and shows the current values. The loop sets n to 0 on its first pass,
     * so the offset field starts highlighted.
     */
    private void bindViews() {
        int[] aTextIds = new int[] {
                ViewIds.alarmtimepicker_fda_textview,
                ViewIds.alarmtimepicker_hour_textview,
                ViewIds.alarmtimepicker_min_textview
        };
        int[] aLeftIds = new int[] {
                ViewIds.alarmtimepicker_fda_left_button,
                ViewIds.alarmtimepicker_hour_left_button,
                ViewIds.alarmtimepicker_min_left_button
        };
        int[] aRightIds = new int[] {
                ViewIds.alarmtimepicker_fda_right_button,
                ViewIds.datepicker_hour_right_button,
                ViewIds.alarmtimepicker_min_right_button
        };

        String[] texts = new String[] {
                String.valueOf(fdaValue),
                String.valueOf(hour),
                String.valueOf(minute)
        };
        int n = -1;
        for (int i=0; i<3; i++) {
            mTimeViews[i] = (TextView) findViewById(aTextIds[i]);
            mTimeViews[i].getLayoutParams().width = mDateTextViewWidth;
            mTimeViews[i].setOnClickListener(this);
            mTimeViews[i].setText(texts[i]);

            ImageButton button = (ImageButton)findViewById(aLeftIds[i]);
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
            button = (ImageButton)findViewById(aRightIds[i]);
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
            if (n < 0) n = i;
        }
        selectField(n, true);
    }

    private void buildKeypad() {
        // Rows run top to bottom as 7 8 9 delete, 4 5 6 AM/PM, and 1 2 3 0, because a digit key
        // shows its id minus mMinDigitId.
        int[][] keypadIds = new int[][] {
                {10, 11, 12, mDeleteId},
                {7, 8, 9, mAmPmId},
                {4, 5, 6, mMinDigitId},
        };

        LinearLayout.LayoutParams params;
        LinearLayout layout = ScreenMetrics.createLayout(mContext, LinearLayout.VERTICAL, 0);
        // All keys share these LayoutParams: width mCheckKeySize, a quarter of the inner width,
        // and the keypad row height from resources.
        params = new LinearLayout.LayoutParams(mCheckKeySize, ResourceHelper.getDimensionPixelSize(DimenRes.datepicker_keypad_cy));
        params.gravity = Gravity.CENTER_VERTICAL;

        HlcApplication app = HlcApplication.createInstance(mContext);
        Context themedContext = app.getThemedContext();
        ColorStateList colors = ContextCompat.getColorStateList(themedContext, ColorRes.colors_btn_datetime_pick);
        for (int i=0; i<3; i++) {
            LinearLayout buttonRow = ScreenMetrics.createLayout(mContext, LinearLayout.HORIZONTAL, 0);
            buttonRow.setPadding(0, 0, 0, 0);
            for (int j=0; j<4; j++) {
                int buttonId = keypadIds[i][j];
                Button keypadButton = new Button(mContext);
                keypadButton.setId(buttonId);

                keypadButton.setBackgroundResource(DrawableRes.btn_datetime_pick_drawable);
                keypadButton.setPadding(0, 0, 0, 0);
                keypadButton.setTextColor(colors);
                keypadButton.setOnClickListener(this);

                // Ids 3 to 12 are digit keys. The AM/PM key gets its text from updateAmPmText,
                // which is why mAmPmButton is assigned just before that call.
                if (buttonId >= mMinDigitId) {
                    keypadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    keypadButton.setText(String.valueOf(buttonId - mMinDigitId));
                } else if (buttonId == mDeleteId) {
                    keypadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    keypadButton.setText(ResourceIds.symbolDeleteArrow);
                } else if (buttonId == mAmPmId) {
                    keypadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    mAmPmButton = keypadButton;
                    updateAmPmText();
                }
                buttonRow.addView(keypadButton, params);
            }
            layout.addView(buttonRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // The whole keypad is centered inside the placeholder layout taken from the content view.
        mKeypadLayout.addView(layout, params);
    }

    /**
     * Sizes the yes and no buttons to the width computed in onCreate; both send their clicks to
     * onClick.
     */
    private void bindConfirmButtons() {
        Button button = (Button)findViewById(ViewIds.datepicker_no_button);
        button.getLayoutParams().width = mYesNoButtonWidth;
        button.setOnClickListener(this);
        button = (Button)findViewById(ViewIds.datepicker_yes_button);
        button.getLayoutParams().width = mYesNoButtonWidth;
        button.setOnClickListener(this);
    }

    /**
     * Builds the toast text for an out-of-range hour or minute: a fixed message, then in
     * parentheses the offset, AM/PM from the current field, and the values passed in. Offset 0 has
     * its own label; any other offset is the number followed by a suffix. %02d pads single digits,
     * so hour 7 and minute 5 print as 07 and 05, while a rejected minute of 75 prints as 75.
     */
    private String buildNoReminderMessage(int fda, int hour, int minute) {
        String fdaText = fda == 0 ? "정각(0)" : fda + "시간 전";
        String amPmText = amPm == Calendar.AM ? "AM" : "PM";

        String reminderTime = String.format(LocaleUtils.locale, "%s %s %02d시 %02d분",
                fdaText,
                amPmText,
                hour,
                minute);

        return mContext.getString(ResourceIds.doesnot_set_reminder_time) + "\n" + "(" + reminderTime + ")";
    }

    /**
     * Applies one arrow step. The offset is clamped to 0..7, the hour wraps between 12 and 1, and
     * the minute wraps between 59 and 0. For example, the right hour button on 12 gives 1, and the
     * left minute button on 0 gives 59. The new value is also stored as the saved copy, so it
     * becomes the fallback for later invalid typed input. The stepped field is then highlighted.
     */
    private void adjustValue(int id) {
        int valIndex = -1;
        int v = 0;
        if (id == ViewIds.alarmtimepicker_fda_left_button || id == ViewIds.alarmtimepicker_fda_right_button) {
            valIndex = YEAR_INDEX;
            if (id == ViewIds.alarmtimepicker_fda_left_button) {
                v = Math.max(0, fdaValue - 1);
            } else {
                v = Math.min(7, fdaValue + 1);
            }
            fdaValue = v;
        } else if (id == ViewIds.alarmtimepicker_hour_left_button) {
            valIndex = HOUR_INDEX;
            hour = (hour == 1) ? 12 : hour - 1;
            v = hour;
        } else if (id == ViewIds.datepicker_hour_right_button) {
            valIndex = HOUR_INDEX;
            hour = (hour == 12) ? 1 : hour + 1;
            v = hour;
        } else if (id == ViewIds.alarmtimepicker_min_left_button) {
            valIndex = MINUTE_INDEX;
            minute = (minute == 0) ? 59 : minute - 1;
            v = minute;
        } else if (id == ViewIds.alarmtimepicker_min_right_button) {
            valIndex = MINUTE_INDEX;
            // Uses >= so a minute above 59 also wraps to 0.
            minute = minute >= 59 ? 0 : minute + 1;
            v = minute;
        }
        // Each matched branch leaves v at 0 or more, so the value is written and checked through
        // setValue before the view text and title are refreshed.
        if (v >= 0) {
            setValue(valIndex, v, true);

            if (valIndex == HOUR_INDEX) { hourSaved = hour; } else
            if (valIndex == MINUTE_INDEX) { minuteSaved = minute; } else
            if (valIndex == YEAR_INDEX) { fdaValueSaved = fdaValue; }
            mTimeViews[valIndex].setText(String.valueOf(v));
            updateTimeLabel();
        }
        selectField(valIndex, true);
    }

    /**
     * Cancels any pending repeat and always drops the Handler, so the next long press creates a
     * new one. With nothing pending, clearing the Handler is all it does.
     */
    private void stopRepeat() {
        if (mRepeatRunnable != null) {
            mHandler.removeCallbacks(mRepeatRunnable);
            mRepeatRunnable = null;
        }
        mHandler = null;
    }

    /**
     * show() runs onCreate, which computes mDpWidth, so getDialogWidth is read only after show.
     * Calling setLayout before show would pass a width of 0.
     */
    public static AlarmTimePickerDialog show2(Context context, TimeSetListener callBack,
                                         int mode, int[] initialValues, int amPm) {
        dp = new AlarmTimePickerDialog(context, callBack, mode, initialValues, amPm);
        dp.show();
        dp.getWindow().setLayout(dp.getDialogWidth(), WindowManager.LayoutParams.WRAP_CONTENT);

        return dp;
    }

    /**
     * Needs mAmPmButton, so it works only after buildKeypad has created the AM/PM key.
     */
    private void updateAmPmText() {
        mAmPmButton.setText(amPm == Calendar.AM ? "AM" : "PM");
    }

    /**
     * Writes the title from the working values in the same format as buildNoReminderMessage. For
     * example, offset 2, PM, hour 7 and minute 5 show the number 2 with its suffix, then PM, then
     * 07 and 05, each with its unit.
     */
    private void updateTimeLabel() {
        String fdaText = fdaValue == 0 ? "정각(0)" : fdaValue + "시간 전";
        String amPmText = amPm == Calendar.AM ? "AM" : "PM";

        String labelText = String.format(LocaleUtils.locale, "%s %s %02d시 %02d분",
                fdaText,
                amPmText,
                hour,
                minute);
        mTitleTextView.setText(labelText);
    }

    /**
     * Checks a field without forcing a redraw. A negative v makes applyValue parse the view's text
     * instead.
     */
    private boolean setValue(int valIndex, int v, boolean val) {
        return applyValue(valIndex, v, val, false);
    }

    /**
     * Stores v, or the parsed text of the field when v is negative, into the working value, then
     * checks its range: offset 0..7, hour 1..12, minute 0..59. Out-of-range input restores the
     * saved value, rewrites the view and shows a toast, and only then is true returned. valInput
     * forces the text and title to be rewritten even if nothing changed, which turns typed text
     * such as 07 into 7. val also highlights the field.
     */
    private boolean applyValue(int valIndex, int v, boolean val, boolean valInput) {
        int newVal;
        boolean changed = valInput;
        boolean c;
        String invalidMessage = null;
        TextView view = mTimeViews[valIndex];
        if (view == null) {
            return false;
        }
        newVal = v;
        if (v < 0) {
            // A negative v means the value comes from the view's text, with 0 given as the default
            // when parsing.
            newVal = CursorUtils.parseIntOrDefault(CursorUtils.getTextOrNull(view), 0);
        }

        switch (valIndex) {
            case YEAR_INDEX:
                if (newVal != fdaValue) {
                    changed = true;
                    fdaValue = newVal;
                }
                if ((newVal < 0) || (newVal > 7)) {
                    changed = true;
                    fdaValue = fdaValueSaved;
                    newVal = fdaValueSaved;
                    c = true;
                    invalidMessage = mContext.getString(ResourceIds.msg_input_range)
                            + "\n" + "0(정각) ~ 7";
                } else {
                    c = false;
                }
                break;

            case HOUR_INDEX:
                if (newVal != hour) {
                    changed = true;
                    hour = newVal;
                }
                // The non-short-circuit | acts here as a plain boolean OR; an hour of 0 or 13
                // fails.
                c = (newVal <= 0 | newVal > 12);
                if (c) {
                    changed = true;
                    hour = hourSaved;
                    // The message shows the rejected hour, such as 15, not the restored one.
                    invalidMessage = buildNoReminderMessage(fdaValue, newVal, minute);
                    newVal = hourSaved;
                }
                break;

            case MINUTE_INDEX:
                if (newVal != minute) {
                    changed = true;
                    minute = newVal;
                }
                c = (newVal < 0 | newVal > 59);
                if (c) {
                    changed = true;
                    minute = minuteSaved;
                    invalidMessage = buildNoReminderMessage(fdaValue, this.hour, newVal);
                    newVal = minuteSaved;
                }
                break;
            default:
                c = false;
        }
        if (changed) {
            mTimeViews[valIndex].setText(String.valueOf(newVal));
            updateTimeLabel();
        }
        if (val) {
            selectField(valIndex, true);
        }
        if (invalidMessage != null) {
            ToastHelper.show(mContext, 0, invalidMessage, Toast.LENGTH_LONG);
        }
        return c;
    }

    public int getDialogWidth() {
        return mDpWidth;
    }

    /**
     * Deselecting commits the field's text through setValue and clears its highlight. Selecting
     * moves the highlight from the previously focused view to this one and makes it the keypad
     * target.
     */
    public void selectField(int valIndex, boolean selected) {
        if (!selected) {
            setValue(valIndex, -1, false);
            if (mFocusedView == mTimeViews[valIndex]) {
                mFocusedView = null;
            }
            mTimeViews[valIndex].setBackgroundResource(DrawableRes.shape_datetime_pick);
            mTimeViews[valIndex].setTextColor(mTextColor);
            if (valIndex == mFocusedTimeIndex) {
                mFocusedTimeIndex = -1;
            }
            return;
        }
        if (mFocusedView != mTimeViews[valIndex]) {
            if (mFocusedView != null) {
                mFocusedView.setBackgroundResource(DrawableRes.shape_datetime_pick);
                mFocusedView.setTextColor(mTextColor);
            }
            mFocusedView = mTimeViews[valIndex];
        }
        mFocusedView.setBackgroundResource(DrawableRes.shape_datetime_pick_btn);
        mFocusedView.setTextColor(mHighlightColor);
        mFocusedTimeIndex = valIndex;
    }

    /* Event Listener */
    @Override
    public void onCancel(DialogInterface dialog) {
        // dummy
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        boolean reselect = false;
        String text;

        stopRepeat();

        if ((id >= mMinDigitId) && (id <= 12)) {
            // With no field focused, keypad input goes to the offset field.
            if (mFocusedView == null) {
                selectField(YEAR_INDEX, true);
            }
            text = String.valueOf(id - mMinDigitId);
            String t = CursorUtils.getTextOrNull(mFocusedView);
            if (t != null) {
                text = t + text;

                // Digits beyond the field's maximum are dropped. Hour 12 plus a typed 3 stays 12,
                // while hour 5 plus a typed 3 becomes 53, which the re-check below rejects.
                if (text.length() <= mMaxDigits[mFocusedTimeIndex]) {
                    mFocusedView.setText(text);
                }
            } else {
                mFocusedView.setText(text);
            }
            reselect = true;
        } else {
            if (id == mDeleteId) {
                if (mFocusedView == null) {
                    selectField(YEAR_INDEX, true);
                }
                reselect = true;
                text = CursorUtils.getTextOrNull(mFocusedView);
                if (!TextUtils.isEmpty(text)) {
                    // Deleting the only remaining digit empties the field and skips the re-check,
                    // leaving the field empty for new input.
                    text = (text.length() == 1) ? null : text.substring(0, text.length() - 1);
                    mFocusedView.setText(text);
                    if (text == null) {
                        reselect = false;
                    }
                } else {
                    reselect = false;
                }
            } else {
                if (id == mAmPmId) {
                    amPm = (amPm == Calendar.AM) ? Calendar.PM : Calendar.AM;
                    updateAmPmText();
                    reselect = true;
                } else if ((id == ViewIds.alarmtimepicker_fda_textview) || (id == ViewIds.alarmtimepicker_hour_textview)
                        || (id == ViewIds.alarmtimepicker_min_textview)) {
                    // Re-checks all three fields from their text and highlights only the one that
                    // was tapped.
                    setValue(YEAR_INDEX, -1, id == ViewIds.alarmtimepicker_fda_textview);
                    setValue(HOUR_INDEX, -1, id == ViewIds.alarmtimepicker_hour_textview);
                    setValue(MINUTE_INDEX, -1, id == ViewIds.alarmtimepicker_min_textview);
                } else {
                    if (id == ViewIds.datepicker_yes_button) {
                        boolean invalid = false;
                        // Stops at the first invalid field, so at most one toast appears and that
                        // field has already been reverted.
                        for (int i = 0; i < 3; i++) {
                            invalid = setValue(i, -1, false);
                            if (invalid)
                                break;
                        }
                        if (!invalid) {
                            if (mDateSetListener != null) {
                                mDateSetListener.onTimeSet(this, fdaValue, hour, minute, amPm);
                            }
                            dismiss();
                        }
                    } else if (id == ViewIds.datepicker_no_button) {
                        if (mDateSetListener != null) {
                            mDateSetListener.onTimeCancelled(this);
                        }
                        dismiss();
                        return;
                    } else {
                        adjustValue(id);
                    }
                }
            }
        }
        // Re-checks the focused field with valInput set. This rewrites the parsed number and
        // refreshes the title after each keypad edit or AM/PM change.
        if (reselect) {
            applyValue(mFocusedTimeIndex, -1, false, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnCancelListener(this);
        setOnDismissListener(this);

        setContentView(LayoutIds.ui_alarmtimepicker_dialog);

        // The dialog width is 90% of the shorter screen side. The inner width m removes 14 dp of
        // padding on each side. Value views also lose two 48 dp arrow buttons, keys get a quarter
        // of m, and the yes and no buttons split m minus the dialog margin. For example, with n of
        // 1000 px at 3 px per dp, m is 916, value views are 628 and keys are 229.
        int n = (int)(Math.min(ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight) * 0.9);

        mDpWidth = n;

        int m = ScreenMetrics.dpToPx(14) * 2;
        m = n - m;

        int checkValueWidth = m - ScreenMetrics.dpToPx(48) * 2; // up & down buttons
        mDateTextViewWidth = checkValueWidth;
        mCheckKeySize = m / 4;
        mYesNoButtonWidth = (m - ScreenMetrics.dialogMargin) / 2;

        // Both views must be found before bindViews, buildKeypad and updateTimeLabel, which use
        // them.
        mKeypadLayout = ((LinearLayout)findViewById(ViewIds.lytTimeKeypad));
        mTitleTextView = (TextView) findViewById(ViewIds.alarmtimepicker_title_textview);

        bindViews();
        buildKeypad();
        bindConfirmButtons();

        updateTimeLabel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the static reference and releases the context and listener. The null check makes
        // a repeated call return early.
        dp = null;
        if (mContext == null) {
            return;
        }
        mContext = null;
        mDateSetListener = null;
        ScreenMetrics.reset();

        stopRepeat();
    }

    /* Repeater when long-clicked */
    @Override
    public boolean onLongClick(View v) {
        // Steps the held arrow button every repeatPeriod ms. A single runnable is reused: it
        // passes mLongPressId to adjustValue and re-posts itself. A touch listener on the button
        // stops it on release or cancel, and any click also stops it through onClick.
        if (mRepeatRunnable == null) {
            mRepeatRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mLongPressId >= 0) {
                        adjustValue(mLongPressId);
                        mHandler.postDelayed(this, repeatPeriod);
                    }
                }
            };
        }
        mLongPressId = v.getId();
        // The touch listener returns false, so the button keeps its normal press and click
        // handling.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    stopRepeat();
                }
                return false;
            }
        });

        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(mRepeatRunnable);

        return false;
    }
}
