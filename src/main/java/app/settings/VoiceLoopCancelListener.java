/*
 * Closes the repeat dialog without touching state; a choice already made there has been saved by
 * the choice listener.
 */
package app.settings;

import android.content.DialogInterface;

class VoiceLoopCancelListener implements DialogInterface.OnClickListener {
    final VoiceLoopClickListener fragmentClick;

    VoiceLoopCancelListener(VoiceLoopClickListener fragmentClick) {
        this.fragmentClick = fragmentClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
