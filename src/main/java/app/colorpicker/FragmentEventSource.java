/*
 * Builds a colour-picker dialog in code from options kept in its arguments bundle and reports the
 * chosen colour to the host activity. ColorPickerBuilder writes keyed options into a Bundle and
 * shows a new fragment. onCreateDialog reads the same keys to lay out 20 round swatches in rows of
 * five, with an optional alpha SeekBar and preview strip. A swatch click sets selected and redraws
 * every swatch. The colour, which pickedColor forms from the swatch's RGB and the bar's alpha, is
 * delivered at once under dismissOnSelect or else from the positive button.
 */
package app.colorpicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The colour picker: a dialog of colour swatches, with an optional alpha bar and preview, that
 * hands the picked colour to the activity that opened it, through FragmentListener. Made and
 * shown by {@link ColorPickerBuilder}.
 */
public class FragmentEventSource extends DialogFragment implements View.OnClickListener {
    /**
     * Fragment-manager tag that ColorPickerBuilder.show uses.
     */
    public static final String TAG = "colorpicker";

    /**
     * Twenty opaque ARGB values. A swatch's index here is also its view tag and its slot in
     * swatches, so this order fixes the grid of four rows of five.
     */
    private static final int[] COLORS = {
            0xFF000000, 0xFF616161, 0xFF9E9E9E, 0xFFFFFFFF, 0xFF795548,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800};

    /** Receives the picked colour; the host activity implements it. */
    public interface FragmentListener {
        void onFragmentEvent(FragmentEventSource source, int value);
    }

    private View[] swatches;
    private View preview;
    private SeekBar alphaBar;
    /**
     * Index into COLORS of the picked swatch. It stays -1 until the first click, and the positive
     * button and updatePreview test for that.
     */
    private int selected = -1;

    /**
     * Collects options in a Bundle. Any int key left unset reads back as 0 in onCreateDialog,
     * which means that title, subtitle or button is not shown.
     */
    public static final class ColorPickerBuilder {
        private final FragmentActivity activity;
        private final Bundle args = new Bundle();

        public ColorPickerBuilder(FragmentActivity activity, int titleRes) {
            this.activity = activity;
            args.putInt("title", titleRes);
        }

        /** The line shown above the swatches. */
        public ColorPickerBuilder setTitle(int textRes) {
            // Stored under the "subtitle" key, separate from the dialog title given to the
            // constructor.
            args.putInt("subtitle", textRes);
            return this;
        }

        public ColorPickerBuilder setShowAlpha(boolean show) {
            args.putBoolean("alpha", show);
            return this;
        }

        public ColorPickerBuilder setShowPreview(boolean show) {
            args.putBoolean("preview", show);
            return this;
        }

        public ColorPickerBuilder setDismissOnSelect(boolean dismiss) {
            args.putBoolean("dismissOnSelect", dismiss);
            return this;
        }

        public ColorPickerBuilder setPositiveButton(int textRes) {
            args.putInt("positive", textRes);
            return this;
        }

        /**
         * Alias of setPositiveButton; setNegativeText aliases setNegativeButton the same way.
         */
        public ColorPickerBuilder setPositiveText(int textRes) {
            return setPositiveButton(textRes);
        }

        public ColorPickerBuilder setNegativeButton(int textRes) {
            args.putInt("negative", textRes);
            return this;
        }

        public ColorPickerBuilder setNegativeText(int textRes) {
            return setNegativeButton(textRes);
        }

        public FragmentEventSource show() {
            FragmentEventSource picker = new FragmentEventSource();
            // The options travel as fragment arguments, so they are restored with the fragment
            // when the system recreates it.
            picker.setArguments(args);
            picker.show(activity.getSupportFragmentManager(), TAG);
            return picker;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final FragmentActivity context = requireActivity();
        // Sizes are dp converted to pixels: at density 2.0, pad is 24 px and each swatch is 80 px
        // square.
        final int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        final int size = (int) (40 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        if (args.getInt("subtitle") != 0) {
            TextView subtitle = new TextView(context);
            subtitle.setText(args.getInt("subtitle"));
            content.addView(subtitle);
        }
        swatches = new View[COLORS.length];
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new centred row starts at indices 0, 5, 10 and 15, so row is never null when a
            // swatch is added to it.
            if (i % 5 == 0) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER);
                content.addView(row);
            }
            View swatch = new View(context);
            // The index tag is how onClick maps a clicked view back to COLORS.
            swatch.setTag(i);
            swatch.setBackground(circle(COLORS[i], false));
            swatch.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(pad / 3, pad / 3, pad / 3, pad / 3);
            row.addView(swatch, lp);
            swatches[i] = swatch;
        }
        if (args.getBoolean("alpha")) {
            alphaBar = new SeekBar(context);
            // Alpha runs from 0 to 255 and starts fully opaque, matching the 255 that pickedColor
            // uses when there is no bar.
            alphaBar.setMax(255);
            alphaBar.setProgress(255);
            alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    updatePreview();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            content.addView(alphaBar);
        }
        if (args.getBoolean("preview")) {
            preview = new View(context);
            content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        if (args.getInt("title") != 0) {
            builder.setTitle(args.getInt("title"));
        }
        if (args.getInt("positive") != 0) {
            builder.setPositiveButton(args.getInt("positive"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no swatch picked nothing is delivered, though the button still closes
                    // the dialog.
                    if (selected >= 0) {
                        deliver(pickedColor());
                    }
                }
            });
        }
        if (args.getInt("negative") != 0) {
            // A null listener leaves the button to just close the dialog.
            builder.setNegativeButton(args.getInt("negative"), null);
        }
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Every swatch is redrawn, so only the clicked one keeps the thick blue border.
        selected = (Integer) v.getTag();
        for (int i = 0; i < swatches.length; i++) {
            swatches[i].setBackground(circle(COLORS[i], i == selected));
        }
        updatePreview();
        // In this mode the colour is reported straight away instead of waiting for the positive
        // button.
        if (requireArguments().getBoolean("dismissOnSelect")) {
            deliver(pickedColor());
            dismiss();
        }
    }

    /** The selected swatch's colour with the alpha bar's value. */
    public int pickedColor() {
        int alpha = alphaBar != null ? alphaBar.getProgress() : 255;
        // Example: progress 128 with COLORS[5] (0xFFF44336) gives 0x80F44336. The mask strips the
        // swatch's own FF alpha before the bar's value is shifted into the top byte.
        return (alpha << 24) | (COLORS[selected] & 0x00FFFFFF);
    }

    private void updatePreview() {
        // Does nothing when the preview option is off or no swatch has been picked yet.
        if (preview != null && selected >= 0) {
            preview.setBackgroundColor(pickedColor());
        }
    }

    private void deliver(int color) {
        // A host activity that does not implement FragmentListener receives nothing, and no error
        // is raised.
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentEvent(this, color);
        }
    }

    private static GradientDrawable circle(int color, boolean selected) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        // Stroke widths are raw pixels, 6 for the selected swatch and 2 otherwise, not scaled by
        // density.
        d.setStroke(selected ? 6 : 2, selected ? Color.BLUE : Color.GRAY);
        return d;
    }
}
