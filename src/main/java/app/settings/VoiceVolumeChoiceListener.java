/*
 * Applies a tapped volume option: when the index changed it updates the fragment field, sets the
 * speech helper's volume and saves the index, then speaks a preview.
 */
package app.settings;

import android.content.DialogInterface;

import app.calendar.ResourceIds;
import app.util.PrefsUtils;

class VoiceVolumeChoiceListener implements DialogInterface.OnClickListener {
    final VoiceVolumeClickListener fragmentClick;

    VoiceVolumeChoiceListener(VoiceVolumeClickListener fragmentClick) {
        this.fragmentClick = fragmentClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 2 means loud, 1 medium and any other value quiet, as SpeechHelper reads it.
        if (fragmentClick.fragment.voiceVolumeIndex != which) {
            fragmentClick.fragment.voiceVolumeIndex = which;

            if (fragmentClick.fragment.voiceVolumeIndex == 2) fragmentClick.speechHelper.setLoudVolume();
            else if (fragmentClick.fragment.voiceVolumeIndex == 1) fragmentClick.speechHelper.setMediumVolume();
            else fragmentClick.speechHelper.setQuietVolume();

            PrefsUtils.putInt("6825163574", which);
        }
        // The preview plays on every tap, so reselecting the current option still lets the user
        // hear the level.
        fragmentClick.speechHelper.speak(fragmentClick.fragment.getString(ResourceIds.thisIsVoiceAlarm));
    }
}
