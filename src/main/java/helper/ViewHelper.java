/*
 * Holds one process-wide FontBuilder, made at class load, which ContextWrapperHelper's applyFont
 * reads on every inflation. The chained setters replace its two fonts in place.
 */
package helper;

import android.graphics.Typeface;

/**
 * The font pair chosen in the settings for versions below API 29, where text views get their font
 * from the wrapped context (ContextWrapperHelper) instead of the theme.
 */
public final class ViewHelper {
    /**
     * Every caller gets this same instance, so a font set anywhere is seen by all later
     * inflations.
     */
    private static final FontBuilder fontBuilder = new FontBuilder();

    private ViewHelper() {
    }

    public static FontBuilder getFontBuilder() {
        return fontBuilder;
    }

    public static final class FontBuilder {
        /**
         * Both fonts start null, and applyFont leaves a view's typeface alone while the font it
         * needs is still null.
         */
        private Typeface primaryFont;
        private Typeface secondaryFont;

        /**
         * The private constructor keeps the static instance the only one.
         */
        private FontBuilder() {
        }

        /** The font for normal text. */
        public FontBuilder setPrimaryFont(Typeface typeface) {
            this.primaryFont = typeface;
            return this;
        }

        /** The font for bold text. */
        public FontBuilder setSecondaryFont(Typeface typeface) {
            this.secondaryFont = typeface;
            return this;
        }

        public Typeface getPrimaryFont() {
            return primaryFont;
        }

        public Typeface getSecondaryFont() {
            return secondaryFont;
        }
    }
}
