/*
 * Reads a four-digit passcode from an on-screen keypad and reports the outcome through the
 * activity result. In mode 1 it sets a new passcode; in mode 2 it checks against digits passed in
 * the intent. onClick writes one digit at a time into inputDigits and turns the matching mask
 * image blue. On the fourth digit it compares inputDigits with savedDigits: in mode 1 savedDigits
 * holds the first of two entries, and in mode 2 it holds the intent's digits. A new passcode is
 * written to CkyCryptPreference only when both entries match. Success goes through
 * finishWithSuccess, and the third mismatched entry cancels the screen.
 */
package com.valdarex.hlc.svc.misc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ads.banner.AdManager;

import com.valdarex.hlc.base.activity.HlcBaseActivity;
import com.valdarex.hlc.util.crypt.CkyCryptPreference;

import app.constants.BuildFlavor;

import app.dialog.ProgressIndicator;

import screen.ScreenMetrics;

import app.calendar.AnimIds;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;

import ui.ToolbarBuilder;

import app.util.CursorUtils;
import app.util.DeviceUtils;
import app.util.ResourceHelper;

public final class HlcPasscodeActivity extends HlcBaseActivity implements View.OnClickListener {

    /**
     * 1 when the intent extra is missing, 2 for checking an existing passcode. Any other value
     * ignores the fourth digit.
     */
    private int passcodeMode;
    /**
     * inputDigits is reused for each entry and overwritten in place. savedDigits is null in mode 1
     * until the first entry is complete, and is built from the intent in mode 2.
     */
    private int[] savedDigits, inputDigits;
    /**
     * failCount counts completed mismatched entries in either mode and is never reset. inputCount
     * runs from 0 to 4 and indexes both inputDigits and maskImages.
     */
    private int failCount, inputCount;
    /**
     * True only between the first and second entry in mode 1.
     */
    private boolean confirmPending;

    private LinearLayout maskDisplay;
    private TextView guideText;
    /**
     * The first four children of maskDisplay, one per digit: light gray when empty, light blue
     * when filled.
     */
    private ImageView maskImages[];

    @Override
    public void finish() {

        super.finish();
        // Replaces the default exit transition with hold/slide-down on each close.
        overridePendingTransition(AnimIds.activity_hold,
                AnimIds.activity_slidedown_0_to_100);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Unlike the fingerprint screen, this does not return after exitApp(), so the base class
        // still receives the result.
        if (data != null && data.getBooleanExtra("com.valdarex.hlcfree.exitApp", false)) {
            exitApp();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 입력 키패드 터치 리스너 메소드 정의
    @Override
    public void onClick(View view) {

        // 터치된 키의 번호 얻기
        String keyLabel = (String) view.getTag();

        // 모두 지우기
        if (keyLabel.equals("모두지움")) {
            // Keys are told apart only by their String tag: the clear-all label, the delete label,
            // or a digit. Every keypad view must therefore carry a non-null String tag.
            clearInput();
            return;

            // 지우기
        } else if (keyLabel.equals("지움")) {
            if (inputCount > 0) {
                // The pre-decrement steps back to the last filled slot and grays it. The old digit
                // stays in inputDigits until the next key overwrites it.
                maskImages[--inputCount].setImageResource(DrawableRes.circle_bigday_ltgray);
            }

            // 최대 입력값이 4개
        } else if (inputCount < 4) {

            // 숫자 값 입력
            int keyValue = CursorUtils.parseIntOrDefault(keyLabel, -1);
            // A label that does not parse gives -1 and is ignored. When inputCount is already 4,
            // digit keys are skipped entirely.
            if (keyValue != -1) {

                // 입력값에 따라 마스크 색 변경
                maskImages[inputCount].setImageResource(DrawableRes.circle_bigday_ltblue);
                inputDigits[inputCount] = keyValue;
                inputCount++;

                // 4자리 입력이 끝나면 처리
                if (inputCount == 4) {
                    // Runs only once the fourth digit has been stored, so inputDigits is complete
                    // here.
                    switch (passcodeMode) {
                        // 패스코드 초기 설정 모드일 경우
                        case 1:
                            // The first entry in setup mode is only stored, never judged, so it
                            // can never count as a failure.
                            if (!confirmPending) {

                                // 다시 한번 더 입력
                                confirmPending = true;

                                // 1차 입력값 임시 저장
                                guideText.setText(ResourceIds.plzEnterOneMoreTime);
                                // The clone keeps the first entry, because clearInput and the next
                                // four keys overwrite inputDigits in place.
                                savedDigits = inputDigits.clone();

                                // 입력 초기화
                                clearInput();
                                // Returning here skips the failure counting below.
                                return;
                            }

                            // 2차 입력값을 1차 입력값과 비교하며 일치하는 경우 패스코드 저장
                            if (CursorUtils.equalsIntArrays(inputDigits, savedDigits)) {
                                // Builds the string digit by digit so leading zeros survive:
                                // {0,4,2,7} becomes "0427", where an int would lose the zero.
                                String passcode = "";
                                for (int digit : savedDigits) {
                                    passcode += String.valueOf(digit);
                                }

                                CkyCryptPreference prefs = new CkyCryptPreference(this);
                                // Writes a flag of 1 and the four-character passcode under the two
                                // preference keys before the delayed finish starts.
                                prefs.setInt("255018114331", 1);
                                prefs.setString("3130437273736", passcode);

                                finishWithSuccess();
                                return;
                            }

                            // 불일치시 재설정
                            savedDigits = null;
                            // On a mismatch the whole two-step setup starts over, and the break
                            // also counts one failure.
                            confirmPending = false;
                            break;

                        // 현재 패스코드 확인 모드일 경우
                        case 2:
                            // In mode 2, savedDigits holds the digits taken from the intent in
                            // onCreate.
                            if (CursorUtils.equalsIntArrays(inputDigits, savedDigits)) {
                                finishWithSuccess();
                                return;
                            }
                            break;

                        default:
                            // An unknown mode leaves inputCount at 4, so further digit keys do
                            // nothing until delete or clear-all is pressed.
                            return;
                    }

                    // 공통 처리 로직
                    if (++failCount >= 3) {
                        // The pre-increment means the third mismatched entry makes failCount 3 and
                        // cancels. The first and second shake the mask, vibrate for 500 ms, show
                        // the retry text and clear the input.
                        setResult(RESULT_CANCELED);
                        finish();

                    } else {

                        // 실패 메시지 표시
                        // 진동 및 흔들기 애니메이션
                        maskDisplay.startAnimation(AnimationUtils.loadAnimation(this, AnimIds.shake));
                        CursorUtils.vibrate(this, 500L);
                        guideText.setText(Html.fromHtml(ResourceHelper.getString(ResourceIds.passcodeNotMatchReEnter)));

                        // 입력값 클리어
                        clearInput();
                    }
                }
            }
        }
    }

    private void finishWithSuccess() {

        // Shows the progress indicator for 700 ms, then dismisses it, sets RESULT_OK and finishes,
        // on the main thread's looper.
        ProgressIndicator.show(this);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                ProgressIndicator.dismissCurrent();
                setResult(RESULT_OK);
                finish();
            }
        }, 700L);
    }

    private void clearInput() {

        // When inputCount is 0 every mask is already gray, so there is nothing to reset.
        if (inputCount > 0) {
            inputCount = 0;
            for (int i = 0; i < 4; i++) {
                maskImages[i].setImageResource(DrawableRes.circle_bigday_ltgray);
            }
        }
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int viewId = view.getId();
            if (viewId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
                // Closes without calling setResult, so the caller gets Android's default
                // RESULT_CANCELED.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (introShown) return;

        if (app.isShuttingDown()) {
            finish();
            return;
        }

        // 베이스 레이아웃 설정
        setContentView(LayoutIds.lock_passcode_activity);

        // 전달받은 잠금 처리 모드 설정
        Intent intent = getIntent();
        // With no extra, the screen opens in setup mode.
        passcodeMode = intent.getIntExtra("잠금처리모드", 1);

        // 현재 패스코드 확인 모드일 경우 전달받은 패스코드 저장
        if (passcodeMode == 2) {

            // The passcode must be exactly four characters that parse as a number; anything else
            // cancels the screen before any layout work.
            String currentPasscode = intent.getStringExtra("패스코드");
            if (currentPasscode != null && currentPasscode.length() == 4 &&
                    CursorUtils.parseIntOrDefault(currentPasscode, -1) != -1) {

                savedDigits = new int[4];
                for (int i = 0; i < 4; i++) {
                    // Subtracting '0' turns each character into its digit: "0427" gives {0,4,2,7}.
                    savedDigits[i] = currentPasscode.charAt(i) - '0';
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        // 입력값 배열 할당
        inputDigits = new int[4];

        // 타이틀바 설정
        View root = findViewById(ViewIds.lytPasscodeLockRoot);
        ToolbarBuilder titleBar = new ToolbarBuilder(this, (ViewGroup) root, backClickListener);
        titleBar.setTitleRes(ResourceIds.passcode);
        titleBar.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);

        // 배너 광고 로딩
        AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);

        // 안내 텍스트와 패스코드 마스크 뷰 얻기
        guideText = (TextView) findViewById(ViewIds.txtPasscodeInputGuide);
        maskDisplay = (LinearLayout) findViewById(ViewIds.lytPasscodeMaskDisplay);
        // Assumes the mask layout has at least four children, one for each digit.
        maskImages = new ImageView[4];
        for (int i = 0; i < 4; i++) {
            maskImages[i] = (ImageView) maskDisplay.getChildAt(i);
        }

        // 디바이스에 따라 여백 조정
        if (!DeviceUtils.isTablet(this)) {
            // On phones, the divider takes whatever height is left once the first layout pass has
            // measured the other parts.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // The listener removes itself first, so the divider height is set only once.
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Example: screen 1920, status bar 60, guide 100, mask 80, keypad 1000 gives
                    // 680. The banner height is then subtracted unless the build is ad-free.
                    int leakedHeight = ScreenMetrics.screenHeight - ScreenMetrics.statusBarHeight -
                            findViewById(ViewIds.txtPasscodeInputGuide).getHeight() - maskDisplay.getHeight() -
                            findViewById(ViewIds.lytPasscodeInputKeypad).getHeight();

                    if (!BuildFlavor.isAdFree()) {
                        leakedHeight -= AdManager.getBannerHeight();
                    }

                    findViewById(ViewIds.viwPasscodeDivider).getLayoutParams().height = leakedHeight;
                }
            });
        } else {
            // Tablets skip the measurement and use a fixed 30 dp divider.
            findViewById(ViewIds.viwPasscodeDivider).getLayoutParams().height = ScreenMetrics.dpToPx(30.0F);
        }
    }
}
