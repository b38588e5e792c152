/*
 * On OK, writes the currently selected volume name into the row summary, taken as the row's third
 * child, and closes the dialog.
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.TextView;

class VoiceVolumeOkListener implements DialogInterface.OnClickListener {
    final VoiceVolumeClickListener fragmentClick;

    VoiceVolumeOkListener(VoiceVolumeClickListener fragmentClick) {
        this.fragmentClick = fragmentClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragmentClick.fragment.voiceVolumeIndex >= 0) {
            TextView txtComment = (TextView) fragmentClick.layout.getChildAt(2);
            // The index goes straight into voiceVolumes, so it has to stay within that array's
            // bounds.
            txtComment.setText(fragmentClick.voiceVolumes[fragmentClick.fragment.voiceVolumeIndex]);
        }

        dialog.dismiss();
    }
}
