package app.colorpicker;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment that reports a picked value (a colour) to the screen that opened it, through
 * FragmentListener.
 */
public class FragmentEventSource extends DialogFragment {

    /**
     * Receives the picked value. Screens implement it under one of three names; the dialog calls
     * onFragmentEvent, which reaches onColorPicked and then onColorChosen unless overridden.
     */
    public interface FragmentListener {
        default void onFragmentEvent(FragmentEventSource source, int value) {
            onColorPicked(source, value);
        }

        default void onColorPicked(FragmentEventSource source, int value) {
            onColorChosen(source, value);
        }

        default void onColorChosen(FragmentEventSource source, int value) {
        }
    }
}
