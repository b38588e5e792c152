/*
 * Gives a context whose layout inflater sets fonts on text views. wrapContext returns a
 * ContextWrapper that hands out one FontInflater, built on first request from the base context's
 * inflater. That inflater runs applyFont on each view it creates itself and on each view made by a
 * Factory2 set on it. Clones made through cloneInContext are FontInflaters too, so derived
 * contexts keep the behaviour. applyFont reads ViewHelper's shared FontBuilder at inflation time,
 * so a font set there later reaches only views inflated afterwards.
 */
package helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Wraps a screen's base context so that every text view inflated in it gets the fonts of
 * ViewHelper's font builder: the secondary font for bold text, the primary font otherwise.
 */
public final class ContextWrapperHelper {
    private ContextWrapperHelper() {
    }

    public static Context wrapContext(Context base) {
        return new ContextWrapper(base) {
            private LayoutInflater inflater;

            @Override
            public Object getSystemService(String name) {
                if (LAYOUT_INFLATER_SERVICE.equals(name)) {
                    // Built once per wrapper and then reused, so every inflation through this
                    // context goes through one inflater and through any factory set on it.
                    if (inflater == null) {
                        inflater = new FontInflater(LayoutInflater.from(getBaseContext()), this);
                    }
                    return inflater;
                }
                // Every other service comes from the base context unchanged.
                return super.getSystemService(name);
            }
        };
    }

    static View applyFont(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            ViewHelper.FontBuilder fonts = ViewHelper.getFontBuilder();
            Typeface current = textView.getTypeface();
            // A bold current typeface picks the secondary font. A typeface that is null or not
            // bold picks the primary font.
            Typeface font = current != null && current.isBold() ? fonts.getSecondaryFont() : fonts.getPrimaryFont();
            // When the chosen font was never set, the view keeps the typeface it already has
            // instead of being changed.
            if (font != null) {
                textView.setTypeface(font);
            }
        }
        return view;
    }

    /** An inflater that sets the font on each text view it or a factory set on it creates. */
    private static final class FontInflater extends LayoutInflater {
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

        FontInflater(LayoutInflater original, Context context) {
            super(original, context);
        }

        @Override
        public LayoutInflater cloneInContext(Context context) {
            return new FontInflater(this, context);
        }

        /**
         * Bare tag names such as TextView are tried under each prefix in turn. A
         * ClassNotFoundException only moves the search on to the next package.
         */
        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            for (String prefix : PREFIXES) {
                try {
                    View view = createView(name, prefix, attrs);
                    if (view != null) {
                        return applyFont(view);
                    }
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            // When no prefix matched, the superclass lookup runs and any exception it throws
            // propagates. Its result gets the font as well.
            return applyFont(super.onCreateView(name, attrs));
        }

        @Override
        public void setFactory2(final Factory2 factory) {
            // Wraps the caller's factory so that the views it builds also pass through applyFont.
            // A null result from the factory passes through unchanged, which lets the inflater
            // fall back to its own creation.
            super.setFactory2(new Factory2() {
                @Override
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    return applyFont(factory.onCreateView(parent, name, context, attrs));
                }

                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    return applyFont(factory.onCreateView(name, context, attrs));
                }
            });
        }
    }
}
