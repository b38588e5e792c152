/*
 * Opens a single-choice dialog over the voiceVolumes strings the fragment loaded, preselected at
 * the fragment's voiceVolumeIndex, and attaches choice, OK and cancel listeners that share this
 * object for access to the fragment, strings, speech helper and row.
 */
package app.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import app.calendar.ResourceIds;
import app.dialog.DialogHelper;
import app.util.SpeechHelper;

class VoiceVolumeClickListener implements View.OnClickListener {
    final NotiAlarmSettingsFragment fragment;
    /**
     * The same array the row summary was drawn from, so the dialog positions and the OK listener's
     * lookup use one index space.
     */
    final String[] voiceVolumes;
    final SpeechHelper speechHelper;
    final RelativeLayout layout;

    VoiceVolumeClickListener(NotiAlarmSettingsFragment fragment, String[] voiceVolumes, SpeechHelper speechHelper, RelativeLayout layout) {
        this.fragment = fragment;
        this.voiceVolumes = voiceVolumes;
        this.speechHelper = speechHelper;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        /* 메시지 다이얼로그 */
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(fragment.getHostActivity(), DialogHelper.getTheme(fragment.getHostActivity()));
        dlgBuilder.setTitle(ResourceIds.voiceAlarmVolumeSize);
        dlgBuilder.setSingleChoiceItems(voiceVolumes, fragment.voiceVolumeIndex,
                new VoiceVolumeChoiceListener(this));
        dlgBuilder.setPositiveButton(ResourceIds.ok, new VoiceVolumeOkListener(this));
        dlgBuilder.setNegativeButton(ResourceIds.cancel, new VoiceVolumeCancelListener(this));
        dlgBuilder.show();
    }
}
