/*
 * Opens a single-choice dialog of repeat counts preselected at the fragment's voiceLoopIndex,
 * wiring choice, OK and cancel listeners that each get this object to reach the fragment, speech
 * helper and row layout.
 */
package app.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.dialog.DialogHelper;
import app.util.SpeechHelper;

class VoiceLoopClickListener implements View.OnClickListener {
    final NotiAlarmSettingsFragment fragment;
    final SpeechHelper speechHelper;
    final RelativeLayout layout;

    VoiceLoopClickListener(NotiAlarmSettingsFragment fragment, SpeechHelper speechHelper, RelativeLayout layout) {
        this.fragment = fragment;
        this.speechHelper = speechHelper;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        /* 메시지 다이얼로그 */
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(fragment.getHostActivity(), DialogHelper.getTheme(fragment.getHostActivity()));
        dlgBuilder.setTitle(ResourceIds.numOfRepeatOfVoiceAlarm);
        // Items come from a string array resource and the tapped position is saved as the index,
        // so the array order must match repeat count minus one.
        dlgBuilder.setSingleChoiceItems(SolarTermIds.voiceLoops, fragment.voiceLoopIndex,
                new VoiceLoopChoiceListener(this));

        dlgBuilder.setPositiveButton(ResourceIds.ok, new VoiceLoopOkListener(this));
        dlgBuilder.setNegativeButton(ResourceIds.cancel, new VoiceLoopCancelListener(this));

        dlgBuilder.show();
    }
}
