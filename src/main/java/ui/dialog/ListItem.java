/*
 * Holds the text, icon, color and icon padding for one dialog list row, all set through the nested
 * Builder. A built ListItem keeps a reference to its Builder and reads every value from it. So
 * setters called on that Builder later change items that were already built. toString gives the
 * text, or a fixed placeholder when there is none.
 */
package ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ListItem {
    public static class Builder {
        private final Context context;
        protected int color;
        protected CharSequence text;
        /**
         * No setter exists here, so it stays 0 unless code in the package or a subclass assigns
         * it; ItemAdapter applies it to all four sides of the icon.
         */
        protected int padding;
        protected Drawable icon;

        public Builder(Context context) {
            this.context = context;
            // Items built without setColor use this default for their icon background tint.
            this.color = Color.parseColor("#BCBCBC");
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public ListItem build() {
            return new ListItem(this);
        }

        /**
         * resId is resolved to a string right away with the builder's context.
         */
        public Builder setText(int resId) {
            return setText(context.getString(resId));
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * The drawable is loaded right away with the builder's context.
         */
        public Builder setIcon(int resId) {
            return setIcon(ContextCompat.getDrawable(context, resId));
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }
    }

    private final Builder builder;

    private ListItem(Builder builder) {
        this.builder = builder;
    }

    public int getColor() {
        return builder.color;
    }

    public CharSequence getText() {
        return builder.text;
    }

    public Drawable getIcon() {
        return builder.icon;
    }

    public int getIconPadding() {
        return builder.padding;
    }

    @Override
    public String toString() {
        // ArrayAdapter shows toString() in the title when no AlertBuilder is set, so null text
        // shows the placeholder instead of failing.
        if (getText() != null) return getText().toString();
        return "(no content)";
    }
}
