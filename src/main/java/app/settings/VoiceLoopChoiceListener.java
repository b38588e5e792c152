/*
 * Handles a tap on a repeat option: saves the new zero-based index when it changed and plays a
 * preview repeated which + 1 times.
 */
package app.settings;

import android.content.DialogInterface;

import app.calendar.ResourceIds;
import app.util.PrefsUtils;

class VoiceLoopChoiceListener implements DialogInterface.OnClickListener {
    final VoiceLoopClickListener fragmentClick;

    VoiceLoopChoiceListener(VoiceLoopClickListener fragmentClick) {
        this.fragmentClick = fragmentClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragmentClick.fragment.voiceLoopIndex != which) {
            fragmentClick.fragment.voiceLoopIndex = which;
            PrefsUtils.putInt("6825163575", which);
        }

        // The preview runs on every tap, even a repeated one; picking the third option speaks it
        // three times.
        fragmentClick.speechHelper.speakRepeated(fragmentClick.fragment.getString(ResourceIds.thisIsVoiceAlarm), which+1);
    }
}
