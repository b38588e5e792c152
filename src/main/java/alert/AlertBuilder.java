/*
 * Builds and shows an AppCompat alert dialog from settings collected on a DialogBuilder, and wraps
 * it in an AlertBuilder that is passed to every callback. show() turns the builder fields into
 * AlertDialog.Builder calls and wires list, button and input clicks back to the listeners. It then
 * creates the dialog, resolves the row colour, shows it, and sets typefaces on views that exist
 * only after showing. The listeners read the builder's fields at click time, not at the moment
 * show() ran.
 */
package alert;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import widget.DialogListAdapter;

/**
 * A shown dialog, made by {@link DialogBuilder}: a title, a message or a list of items or an input
 * field, and up to two buttons, each with its callback. Builder methods come under two naming
 * styles; each pair calls one body.
 */
public final class AlertBuilder {

    /**
     * Called with the shown wrapper and either POSITIVE or NEGATIVE, never NEUTRAL, because show()
     * adds no neutral button.
     */
    public interface SingleButtonCallback {
        void onClick(AlertBuilder dialog, DialogAction which);
    }

    /**
     * Receives the row index and the row's text; view is null when that row is not on screen.
     */
    public interface ListCallback {
        void onSelection(AlertBuilder dialog, View view, int which, CharSequence text);
    }

    /**
     * Only another name for ListCallback; it adds no method.
     */
    public interface ItemSelectCallback extends ListCallback {
    }

    /**
     * The single item hook that show() calls; the other list callback types are adapted to it.
     */
    public interface OnItemClickListener {
        void onItemClick(AlertBuilder dialog, View view, int which, CharSequence text);
    }

    /**
     * The same contract, under the name that setItemListener accepts.
     */
    public interface ItemListener extends OnItemClickListener {
    }

    /** Implemented under either name; the dialog calls onItemClick, which reaches onItemSelected. */
    public interface ItemClickListener extends OnItemClickListener {
        @Override
        default void onItemClick(AlertBuilder dialog, View view, int which, CharSequence text) {
            onItemSelected(dialog, view, which, text);
        }

        default void onItemSelected(AlertBuilder dialog, View view, int which, CharSequence text) {
        }
    }

    /**
     * Receives the field's live text, read when the positive button is pressed.
     */
    public interface InputCallback {
        void onInput(AlertBuilder dialog, CharSequence input);
    }

    /**
     * The alias that setInput accepts.
     */
    public interface InputListener extends InputCallback {
    }

    /** How the dialog's list rows are drawn. */
    public static final class Config {
        /**
         * The theme's primary text colour, as resolved in show().
         */
        private final int itemColor;
        /**
         * The content typeface passed to typeface(); it may be null.
         */
        private final Typeface itemStyle;

        Config(int itemColor, Typeface itemStyle) {
            this.itemColor = itemColor;
            this.itemStyle = itemStyle;
        }

        public int getItemColor() {
            return itemColor;
        }

        public Typeface getItemStyle() {
            return itemStyle;
        }
    }

    /**
     * Created and shown by DialogBuilder.show(); this class never shows it again.
     */
    private final AlertDialog dialog;
    private final Config config;

    /**
     * Private, so only DialogBuilder.show() creates wrappers.
     */
    private AlertBuilder(AlertDialog dialog, Config config) {
        this.dialog = dialog;
        this.config = config;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public Config getConfig() {
        return config;
    }

    /** Draws a row's text in the given typeface; null keeps the current one. */
    public void applyStyle(TextView textView, Typeface typeface) {
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Collects settings until show(). Every setter returns this for chaining, and the fields keep
     * their values afterwards, so one builder can be shown again.
     */
    public static final class DialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private int iconRes;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        /**
         * Defaults to true, so the back key closes the dialog unless cancelable(false) is called.
         */
        private boolean cancelable = true;
        /**
         * When both items and adapter are set, show() uses items and ignores adapter.
         */
        private CharSequence[] items;
        private ListAdapter adapter;
        /**
         * Only one listener is kept; itemsCallback, setItemListener and items(adapter, listener)
         * each replace the previous one.
         */
        private OnItemClickListener itemListener;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private InputCallback inputCallback;
        /**
         * Any negative value leaves the EditText's default input type.
         */
        private int inputType = -1;
        private Typeface titleTypeface;
        private Typeface contentTypeface;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Uses getText rather than getString, so styling in the string resource is kept.
         */
        public DialogBuilder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public DialogBuilder titleRes(int titleRes) {
            return title(titleRes);
        }

        public DialogBuilder setTitle(int titleRes) {
            return title(titleRes);
        }

        /**
         * No HTML is parsed here; the text is used exactly as passed.
         */
        public DialogBuilder titleHtml(CharSequence title) {
            return title(title);
        }

        public DialogBuilder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public DialogBuilder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public DialogBuilder contentRes(int contentRes) {
            return content(contentRes);
        }

        public DialogBuilder setMessage(int contentRes) {
            return content(contentRes);
        }

        public DialogBuilder setMessage(CharSequence content) {
            return content(content);
        }

        public DialogBuilder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Resolved to text at once. A null positiveText means no positive button, unless an input
         * field supplies the OK default.
         */
        public DialogBuilder positiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public DialogBuilder setPositiveButton(int textRes) {
            return positiveText(textRes);
        }

        public DialogBuilder setPositiveText(int textRes) {
            return positiveText(textRes);
        }

        public DialogBuilder negativeText(int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        public DialogBuilder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public DialogBuilder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public DialogBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** The first typeface is for the title and buttons, the second for the message. */
        public DialogBuilder typeface(Typeface titleTypeface, Typeface contentTypeface) {
            this.titleTypeface = titleTypeface;
            this.contentTypeface = contentTypeface;
            return this;
        }

        /**
         * Keeps the array as passed; show() reads items[which] at click time.
         */
        public DialogBuilder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public DialogBuilder setItems(CharSequence... items) {
            return items(items);
        }

        public DialogBuilder itemsRes(int arrayRes) {
            return items(context.getResources().getTextArray(arrayRes));
        }

        public DialogBuilder setItemsRes(int arrayRes) {
            return itemsRes(arrayRes);
        }

        /**
         * Wraps the ListCallback so that the dialog only ever calls
         * OnItemClickListener.onItemClick.
         */
        public DialogBuilder itemsCallback(final ListCallback callback) {
            this.itemListener = new OnItemClickListener() {
                @Override
                public void onItemClick(AlertBuilder dialog, View view, int which, CharSequence text) {
                    callback.onSelection(dialog, view, which, text);
                }
            };
            return this;
        }

        public DialogBuilder setItemListener(ItemListener listener) {
            this.itemListener = listener;
            return this;
        }

        /**
         * Sets both at once; an items array set through items(CharSequence...) still takes
         * precedence in show().
         */
        public DialogBuilder items(ListAdapter adapter, OnItemClickListener listener) {
            this.adapter = adapter;
            this.itemListener = listener;
            return this;
        }

        /**
         * An ItemClickListener forwards onItemClick to onItemSelected by default.
         */
        public DialogBuilder setAdapter(ListAdapter adapter, ItemClickListener listener) {
            return items(adapter, listener);
        }

        /** An input field; its text goes to the callback when the positive button is pressed. */
        public DialogBuilder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputCallback = callback;
            return this;
        }

        public DialogBuilder setInput(CharSequence hint, CharSequence prefill, InputListener listener) {
            return input(hint, prefill, listener);
        }

        public DialogBuilder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public DialogBuilder setInputType(int inputType) {
            return inputType(inputType);
        }

        /**
         * Each call creates a new AlertDialog from the current field values.
         */
        public AlertBuilder show() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // A one-element holder, so the listeners below can reach the wrapper even though they
            // are created before it exists. Every click happens after shown[0] is set.
            final AlertBuilder[] shown = new AlertBuilder[1];
            if (title != null) {
                builder.setTitle(title);
            }
            if (iconRes != 0) {
                builder.setIcon(iconRes);
            }
            // The message is set here only when there is no list; the input branch below sets it
            // again independently.
            if (content != null && items == null && adapter == null) {
                builder.setMessage(content);
            }
            builder.setCancelable(cancelable);

            final DialogInterface.OnClickListener itemClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // Without a listener, a row click reports nothing to the caller.
                    if (itemListener == null) {
                        return;
                    }
                    final ListView list = shown[0].dialog.getListView();
                    // getChildAt takes an index among the visible children, so the position is
                    // offset by the first visible row. For example, which 7 with row 5 at the top
                    // gives child 2; an off-screen row gives null.
                    final View view = list == null ? null : list.getChildAt(which - list.getFirstVisiblePosition());
                    // items is checked first, matching the list that show() passed to the builder;
                    // a null adapter item gives null text.
                    final Object item = items != null ? items[which] : adapter.getItem(which);
                    itemListener.onItemClick(shown[0], view, which, item == null ? null : item.toString());
                }
            };
            if (items != null) {
                builder.setItems(items, itemClick);
            } else if (adapter != null) {
                builder.setAdapter(adapter, itemClick);
            }

            EditText inputField = null;
            // The field is built only when a callback is set, so input is non-null whenever the
            // positive handler calls inputCallback.
            if (inputCallback != null) {
                inputField = new EditText(context);
                inputField.setHint(inputHint);
                inputField.setText(inputPrefill);
                if (inputType >= 0) {
                    inputField.setInputType(inputType);
                }
                // Sets the message whether or not a list was given, unlike the check above.
                if (content != null) {
                    builder.setMessage(content);
                }
                builder.setView(inputField);
                // An input dialog always gets a positive button, since pressing it is the only
                // path to inputCallback. The default OK text is written back into the builder
                // field.
                if (positiveText == null) {
                    positiveText = context.getText(android.R.string.ok);
                }
            }
            final EditText input = inputField;

            // onPositive runs first, and then inputCallback gets the field's current text.
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onPositive != null) {
                            onPositive.onClick(shown[0], DialogAction.POSITIVE);
                        }
                        if (inputCallback != null) {
                            inputCallback.onInput(shown[0], input.getText());
                        }
                    }
                });
            }
            // No negative button is added without negativeText, even when onNegative is set.
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onNegative != null) {
                            onNegative.onClick(shown[0], DialogAction.NEGATIVE);
                        }
                    }
                });
            }

            final AlertDialog dialog = builder.create();
            // resolveRefs is true, so an attribute pointing at a colour resource gives a
            // resourceId, which is read through ContextCompat. A literal colour leaves resourceId
            // at 0 and the value in data.
            final TypedValue textColor = new TypedValue();
            dialog.getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, textColor, true);
            final int itemColor = textColor.resourceId != 0
                    ? ContextCompat.getColor(dialog.getContext(), textColor.resourceId) : textColor.data;
            // shown[0] and the adapter's builder are both set before dialog.show(), so nothing
            // that draws or clicks during or after showing finds them unset.
            shown[0] = new AlertBuilder(dialog, new Config(itemColor, contentTypeface));
            if (adapter instanceof DialogListAdapter) {
                ((DialogListAdapter) adapter).setBuilder(shown[0]);
            }
            shown[0].dialog.show();
            // The title, button and message views are only in place once the dialog is shown, so
            // typefaces are applied after show().
            applyTypefaces(shown[0].dialog);
            return shown[0];
        }

        /**
         * Each view is looked up and skipped if absent, such as the message view in a list dialog
         * or a button whose text was never set.
         */
        private void applyTypefaces(AlertDialog dialog) {
            if (titleTypeface != null) {
                final TextView titleView = (TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle);
                if (titleView != null) {
                    titleView.setTypeface(titleTypeface);
                }
                // Both buttons take the title typeface; there is no separate button typeface.
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    final Button button = dialog.getButton(which);
                    if (button != null) {
                        button.setTypeface(titleTypeface);
                    }
                }
            }
            if (contentTypeface != null) {
                final TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                if (messageView != null) {
                    messageView.setTypeface(contentTypeface);
                }
            }
        }
    }
}
