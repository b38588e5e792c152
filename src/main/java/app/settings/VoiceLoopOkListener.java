/*
 * On OK, stops any preview still speaking and rewrites the row summary as the repeat label and the
 * one-based count, so index 2 shows the label followed by " : 3".
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.TextView;

import java.util.Locale;

import app.calendar.ResourceIds;

class VoiceLoopOkListener implements DialogInterface.OnClickListener {
    final VoiceLoopClickListener fragmentClick;

    VoiceLoopOkListener(VoiceLoopClickListener fragmentClick) {
        this.fragmentClick = fragmentClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragmentClick.speechHelper.stopSpeaking();
        if (fragmentClick.fragment.voiceVolumeIndex >= 0) {
            // Uses the row's third child as the summary, formatted with the default locale.
            TextView txtComment = (TextView) fragmentClick.layout.getChildAt(2);
            txtComment.setText(String.format(Locale.getDefault(), "%s : %d",
                    fragmentClick.fragment.getString(ResourceIds.repeat),
                    fragmentClick.fragment.voiceLoopIndex + 1));
        }
        dialog.dismiss();
    }
}
