/*
 * Only closes the volume dialog; a volume picked before Cancel has already been applied and saved
 * by the choice listener.
 */
package app.settings;

import android.content.DialogInterface;

class VoiceVolumeCancelListener implements DialogInterface.OnClickListener {
    final VoiceVolumeClickListener fragmentClick;

    VoiceVolumeCancelListener(VoiceVolumeClickListener fragmentClick) {
        this.fragmentClick = fragmentClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
