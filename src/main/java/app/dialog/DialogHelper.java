package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdarex.hlc.base.application.HlcApplication;

import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.util.ResourceHelper;
import screen.ScreenMetrics;

public abstract class DialogHelper {

    /**
     * Request code of the most recently shown dialog
     */
    public static int requestCode;

    /**
     * Index currently chosen in the single-choice dialog
     */
    private static int selectedIndex;

    /**
     * Returns the dialog theme matching the application's theme
     *
     * @param context Context
     * @return theme
     */
    public static int getTheme(Context context) {
        // The dialog theme follows the app's dark setting so dialogs match the rest of the UI.
        HlcApplication app = HlcApplication.createInstance(context);
        int theme;
        if (app.isDarkTheme()) {
            theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        } else {
            theme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
        }
        return theme;
    }

    /**
     * Shows an alert dialog whose texts are given as string resources
     *
     * @param context          Context
     * @param requestCode      requestCode
     * @param iconRes          icon resource
     * @param titleRes         title resource
     * @param messageRes       message resource
     * @param positiveBtnRes   positive button resource
     * @param negativeBtnRes   negative button resource
     * @param neutralBtnRes    neutral button resource
     * @param onClickListener  button listener
     * @param onCancelListener cancel listener
     * @return AlertDialog
     */
    public static AlertDialog showResAlert(Context context, int requestCode, int iconRes, int titleRes, int messageRes,
                                           int positiveBtnRes, int negativeBtnRes, int neutralBtnRes,
                                           final DialogInterface.OnClickListener onClickListener,
                                           final DialogInterface.OnCancelListener onCancelListener) {

        // A resource that cannot be resolved becomes null, which makes showAlert leave out that
        // title, message or button.
        return showAlert(context, requestCode, iconRes, ResourceHelper.getStringOrDefault(titleRes, null),
                ResourceHelper.getStringOrDefault(messageRes, null),
                ResourceHelper.getStringOrDefault(positiveBtnRes, null),
                ResourceHelper.getStringOrDefault(negativeBtnRes, null),
                ResourceHelper.getStringOrDefault(neutralBtnRes, null),
                onClickListener, onCancelListener);
    }

    /**
     * Shows an alert dialog with text title and message and resource button labels
     *
     * @param context          Context
     * @param requestCode      requestCode
     * @param iconRes          icon resource
     * @param title            title
     * @param message          message
     * @param positiveBtnRes   positive button resource
     * @param negativeBtnRes   negative button resource
     * @param neutralBtnRes    neutral button resource
     * @param onClickListener  button listener
     * @param onCancelListener cancel listener
     * @return AlertDialog
     */
    public static AlertDialog showMixedAlert(Context context, int requestCode, int iconRes, String title, String message,
                                             int positiveBtnRes, int negativeBtnRes, int neutralBtnRes,
                                             final DialogInterface.OnClickListener onClickListener,
                                             final DialogInterface.OnCancelListener onCancelListener) {

        return showAlert(context, requestCode, iconRes, title, message,
                ResourceHelper.getStringOrDefault(positiveBtnRes, null),
                ResourceHelper.getStringOrDefault(negativeBtnRes, null),
                ResourceHelper.getStringOrDefault(neutralBtnRes, null),
                onClickListener, onCancelListener);
    }

    /**
     * Show Alert Dialog
     *
     * @param context          Context
     * @param requestCode      requestCode
     * @param iconRes          Icon
     * @param title            Title
     * @param message          message
     * @param positive         positive
     * @param negative         negative
     * @param neutral          neutral
     * @param onClickListener  button listener
     * @param onCancelListener cancel listener; the dialog is cancelable only when it is set
     */
    public static AlertDialog showAlert(Context context, int requestCode, int iconRes, String title, String message,
                                        String positive, String negative, String neutral,
                                        final DialogInterface.OnClickListener onClickListener,
                                        final DialogInterface.OnCancelListener onCancelListener) {
        // Stored statically so a shared listener can tell which dialog fired; every show call
        // overwrites it, so only the most recent dialog's code is kept.
        DialogHelper.requestCode = requestCode;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, getTheme(context));

        // Resource ids are positive, so 0 or a negative value means no icon.
        if (iconRes > 0) {
            alertDialogBuilder.setIcon(iconRes);
        }

        if (title != null) {
            alertDialogBuilder.setTitle(title);
        }

        if (message != null) {
            alertDialogBuilder.setMessage(message);
        }

        // Back press and outside touch close the dialog only when a cancel listener is given;
        // without one the user must press a button, so at least one label should be non-null.
        if (onCancelListener != null) {
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setOnCancelListener(onCancelListener);
        } else {
            alertDialogBuilder.setCancelable(false);
        }

        // A null label leaves that button out; all three buttons share one listener, which tells
        // them apart by the which argument.
        if (positive != null) {
            alertDialogBuilder.setPositiveButton(positive, onClickListener);
        }

        if (negative != null) {
            alertDialogBuilder.setNegativeButton(negative, onClickListener);
        }

        if (neutral != null) {
            alertDialogBuilder.setNeutralButton(neutral, onClickListener);
        }

        // show() builds and displays the dialog, so the title and message views already exist
        // below and findViewById can reach them.
        AlertDialog alertDialog = alertDialogBuilder.show();

        if (alertDialog != null) {
            Typeface typeFace = HlcApplication.createInstance(context).getDefaultTypeface();
            TextView title_textview = null;
            // The title view has no public id constant, so it is looked up by name in the
            // framework package; a result of 0 means the id is absent and the title keeps its
            // default font.
            int id = context.getResources().getIdentifier("alertTitle", "id", "android");
            if (id > 0) {
                title_textview = (TextView) alertDialog.findViewById(id);
            }
            if (title_textview != null) {
                title_textview.setTypeface(typeFace, Typeface.BOLD);
            }
            TextView msg_textview = (TextView) alertDialog.findViewById(android.R.id.message);
            if (msg_textview != null) {
                msg_textview.setTypeface(typeFace);
            }
            // Labels are applied again after show(), once the buttons exist, so the helper can
            // style the already created views; only buttons given a label are touched.
            if (positive != null) {
                ScreenMetrics.setButtonText(alertDialog, AlertDialog.BUTTON_POSITIVE, positive);
            }
            if (negative != null) {
                ScreenMetrics.setButtonText(alertDialog, AlertDialog.BUTTON_NEGATIVE, negative);
            }
            if (neutral != null) {
                ScreenMetrics.setButtonText(alertDialog, AlertDialog.BUTTON_NEUTRAL, neutral);
            }
            return alertDialog;
        }
        // Reached only if show() returns null; callers of every showAlert variant must allow for a
        // null dialog.
        return null;
    }

    /**
     * Shows an alert dialog with a single positive button, all texts from resources
     *
     * @param context          Context
     * @param requestCode      requestCode
     * @param iconRes          icon resource
     * @param titleRes         titleRes
     * @param messageRes       message
     * @param positiveBtnRes   positiveButton Res
     * @param onClickListener  button listener
     * @param onCancelListener cancel listener
     * @return AlertDialog
     */
    public static AlertDialog showSimpleAlert(Context context, int requestCode, int iconRes, int titleRes, int messageRes,
                                              int positiveBtnRes, final DialogInterface.OnClickListener onClickListener,
                                              final DialogInterface.OnCancelListener onCancelListener) {
        // Negative and neutral are passed as null, so only one button is shown.
        return showAlert(context, requestCode, iconRes, ResourceHelper.getStringOrDefault(titleRes, null),
                ResourceHelper.getStringOrDefault(messageRes, null),
                ResourceHelper.getStringOrDefault(positiveBtnRes, null),
                null, null, onClickListener, onCancelListener);
    }

    /**
     * Shows an alert dialog with a text message and a single positive button
     *
     * @param context          Context
     * @param requestCode      requestCode
     * @param iconRes          icon resource
     * @param titleRes         titleRes
     * @param message          message
     * @param positive         positive button resource
     * @param onClickListener  button listener
     * @param onCancelListener cancel listener
     * @return AlertDialog
     */
    public static AlertDialog showAlertWithMessage(Context context, int requestCode, int iconRes, int titleRes,
                                                   String message, int positive,
                                                   final DialogInterface.OnClickListener onClickListener,
                                                   final DialogInterface.OnCancelListener onCancelListener) {
        return showAlert(context, requestCode, iconRes, ResourceHelper.getStringOrDefault(titleRes, null),
                message, ResourceHelper.getStringOrDefault(positive, null), null, null,
                onClickListener, onCancelListener);
    }

    /**
     * Shows an alert dialog with text title and message and a single positive button
     *
     * @param context          Context
     * @param requestCode      requestCode
     * @param iconRes          Icon
     * @param title            title
     * @param message          message
     * @param positive         positive button resource
     * @param onClickListener  button listener
     * @param onCancelListener cancel listener
     * @return AlertDialog
     */
    public static AlertDialog showAlertWithText(Context context, int requestCode, int iconRes, String title, String message,
                                                int positive, final DialogInterface.OnClickListener onClickListener,
                                                final DialogInterface.OnCancelListener onCancelListener) {
        return showAlert(context, requestCode, iconRes, title,
                message, ResourceHelper.getStringOrDefault(positive, null), null, null,
                onClickListener, onCancelListener);
    }

    /**
     * Views of a shown input dialog
     */
    public static final class InputHolder {
        public View view;
        public AlertDialog dialog;
        public TextView messageView;
        public EditText editText;

    }

    /**
     * Shows an input dialog whose texts are given as string resources
     *
     * @param context         Context
     * @param requestCode     requestCode
     * @param iconRes         icon resource
     * @param titleRes        titleRes
     * @param messageRes      messageRes
     * @param inputTextRes    initial input text
     * @param inputType       inputType, ignored when negative
     * @param positiveBtnRes  positive button resource
     * @param negativeBtnRes  negative button resource
     * @param onClickListener button listener
     * @return InputHolder
     */
    public static InputHolder showInputDialogRes(Context context, int requestCode, int iconRes, int titleRes, int messageRes,
                                                 String inputTextRes, int inputType,
                                                 int positiveBtnRes, int negativeBtnRes,
                                                 final DialogInterface.OnClickListener onClickListener) {

        return buildInputDialog(context, requestCode, iconRes, ResourceHelper.getStringOrDefault(titleRes, null),
                ResourceHelper.getStringOrDefault(messageRes, null),
                inputTextRes, inputType,
                ResourceHelper.getStringOrDefault(positiveBtnRes, null),
                ResourceHelper.getStringOrDefault(negativeBtnRes, null),
                onClickListener);

    }

    /**
     * Shows an input dialog and opens the keyboard shortly after
     *
     * @param context         Context
     * @param requestCode     requestCode
     * @param iconRes         icon resource
     * @param title           title
     * @param message         message, hidden when null
     * @param inputText       initial input text
     * @param inputType       inputType, ignored when negative
     * @param positiveBtnRes  positive button label
     * @param negativeBtnRes  negative button label
     * @param onClickListener button listener
     * @return InputHolder
     */
    public static InputHolder buildInputDialog(final Context context, int requestCode, int iconRes, String title, String message,
                                               String inputText, int inputType,
                                               String positiveBtnRes, String negativeBtnRes,
                                               final DialogInterface.OnClickListener onClickListener) {

        DialogHelper.requestCode = requestCode;

        LayoutInflater inflater = LayoutInflater.from(context);
        final InputHolder holder = new InputHolder();
        // Inflated with a null parent because the AlertDialog becomes the view's parent through
        // setView below.
        holder.view = inflater.inflate(LayoutIds.ui_inputext_dialog, null);
        holder.messageView = (TextView) holder.view.findViewById(ViewIds.inputtext_dialog_message_textview);
        if (message != null) {
            holder.messageView.setText(message);
        } else {
            // GONE rather than INVISIBLE, so a dialog without a message takes no space above the
            // input field.
            holder.messageView.setVisibility(View.GONE);
        }
        holder.editText = (EditText) holder.view.findViewById(ViewIds.inputtext_dialog_input_edittext);
        // Black is the light-theme color; the dark-theme branch below replaces it with white so
        // the text stays readable on the dark background.
        holder.editText.setTextColor(Color.BLACK);
        // Limits the field's height to 4 lines; longer text scrolls inside the field.
        holder.editText.setMaxLines(4);
        if (HlcApplication.createInstance(context).isDarkTheme()) {
            holder.messageView.setTextColor(Color.LTGRAY);
            holder.editText.setTextColor(Color.WHITE);
        } else {
            holder.editText.setTextColor(Color.BLACK);
        }

        // A negative inputType keeps the type set by the layout, so callers pass -1 to leave it
        // unchanged.
        if (inputType >= 0) {
            holder.editText.setInputType(inputType);
        }
        if (inputText != null) {
            holder.editText.setText(inputText);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, getTheme(context));
        if (iconRes > 0) {
            alertDialogBuilder.setIcon(iconRes);
        }
        if (title != null) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setView(holder.view);
        if (positiveBtnRes != null) {
            alertDialogBuilder.setPositiveButton(positiveBtnRes, onClickListener);
        }
        if (negativeBtnRes != null) {
            alertDialogBuilder.setNegativeButton(negativeBtnRes, onClickListener);
        }
        // The keyboard opened below would stay on screen after a back-press cancel, so it is
        // hidden here; button clicks go to onClickListener, which must hide it itself.
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ScreenMetrics.hideKeyboard(context, holder.editText);
            }
        });
        holder.dialog = alertDialogBuilder.show();
        // The keyboard is opened 200 ms later because the window and the field are not yet ready
        // to take input focus right after show(). The Handler uses the calling thread's Looper, so
        // this must run on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenMetrics.showKeyboard(context, holder.editText);
            }
        }, 200L);
        // The holder is returned so the caller can read editText in its button listener and reach
        // the dialog.
        return holder;
    }

    /**
     * Shows a multi-choice dialog whose items come from an array resource;
     * checkedItems is updated as the user toggles items
     *
     * @param context          Context
     * @param iconRes          iconRes
     * @param titleRes         titleRes
     * @param itemsRes         items array resource
     * @param checkedItems     checked state of each item
     * @param positiveBtnRes   positiveButtonRes
     * @param positiveListener positive button listener
     * @param negativeBtnRes   Res of negativeButton
     * @param negativeListener negative button listener
     */
    public static void showMultiChoiceByRes(Context context, int iconRes,
                                            int titleRes, int itemsRes, final boolean[] checkedItems,
                                            int positiveBtnRes, final DialogInterface.OnClickListener positiveListener,
                                            int negativeBtnRes, final DialogInterface.OnClickListener negativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, getTheme(context));
        if (iconRes > 0) {
            builder.setIcon(iconRes);
        }
        // A titleRes of 0 or below leaves the dialog without a title.
        if (titleRes > 0) {
            builder.setTitle(titleRes);
        }
        // checkedItems gives the starting state and is changed in place, so after the positive
        // button the caller reads the choices from its own array; its length must match the number
        // of items.
        builder.setMultiChoiceItems(itemsRes, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {
                // The null and range checks keep a mismatched or missing array from throwing an
                // exception.
                if (checkedItems != null && which >= 0 && which < checkedItems.length) {
                    checkedItems[which] = isChecked;
                }
            }
        });
        builder.setPositiveButton(positiveBtnRes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissed before the caller's listener runs, so the listener may open a new
                // dialog without stacking it on this one.
                dialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(negativeBtnRes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, which);
                }
            }
        });

        builder.show();
    }

    /**
     * Shows a multi-choice dialog for the given items;
     * checkedItems is updated as the user toggles items
     *
     * @param context          Context
     * @param iconRes          Icon
     * @param titleRes         titleRes
     * @param items            items
     * @param checkedItems     checked state of each item
     * @param positiveBtnRes   positiveButtonRes
     * @param positiveListener positiveListener
     * @param negativeBtnRes   Res of negativeButton
     * @param negativeListener negative button listener
     */
    public static void showMultiChoice(Context context, int iconRes,
                                       int titleRes, String[] items, final boolean[] checkedItems,
                                       int positiveBtnRes, final DialogInterface.OnClickListener positiveListener,
                                       int negativeBtnRes, final DialogInterface.OnClickListener negativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, getTheme(context));
        if (iconRes > 0) {
            builder.setIcon(iconRes);
        }
        if (titleRes > 0) {
            builder.setTitle(titleRes);
        }
        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {
                // Unlike the resource variant, checkedItems is not checked for null here and must
                // be given.
                if (which >= 0 && which < checkedItems.length) {
                    checkedItems[which] = isChecked;
                }
            }
        });
        builder.setPositiveButton(positiveBtnRes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(negativeBtnRes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, which);
                }
            }
        });

        builder.show();
    }

    /**
     * Shows a list dialog whose title and items come from resources
     *
     * @param context             Context
     * @param requestCode         requestCode
     * @param iconRes             Icon
     * @param titleRes            title resource
     * @param itemsRes            items array resource
     * @param negativeBtnRes      Res of negativeButton
     * @param onItemClickListener item and button listener
     */
    public static void showListDialogRes(Context context, int requestCode,
                                         int iconRes, int titleRes, int itemsRes, int negativeBtnRes,
                                         final DialogInterface.OnClickListener onItemClickListener) {
        showListDialog(context, requestCode, iconRes, ResourceHelper.getString(titleRes),
                itemsRes, negativeBtnRes, onItemClickListener);
    }

    /**
     * Shows a list dialog with a title resource, no title when it is 0
     *
     * @param context             Context
     * @param requestCode         requestCode
     * @param iconRes             Icon
     * @param titleRes            title resource
     * @param items               items
     * @param negativeBtnRes      Res of negativeButton
     * @param onItemClickListener item and button listener
     */
    public static void showItemsDialogRes(Context context, int requestCode, int iconRes, int titleRes,
                                          String[] items, int negativeBtnRes,
                                          final DialogInterface.OnClickListener onItemClickListener) {


        // A titleRes of 0 gives a null title, which showItemsDialog leaves out.
        showItemsDialog(context, requestCode, iconRes, titleRes != 0 ? context.getString(titleRes) : null, items,
                negativeBtnRes, onItemClickListener);
    }

    /**
     * Shows a list dialog whose items come from an array resource
     *
     * @param context             Context
     * @param requestCode         requestCode
     * @param iconRes             Icon
     * @param title               title, not shown when empty
     * @param itemsRes            items array resource
     * @param negativeBtnRes      Res of negativeButton
     * @param onItemClickListener item and button listener
     */
    public static void showListDialog(Context context, int requestCode, int iconRes,
                                      String title, int itemsRes, int negativeBtnRes,
                                      final DialogInterface.OnClickListener onItemClickListener) {

        DialogHelper.requestCode = requestCode;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, getTheme(context));
        // Unlike the other dialogs, any nonzero id is taken here, including negative values.
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        // An empty or null title is left out, while showItemsDialog leaves out only null.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Items and the negative button share one listener; an item gives its index as which, the
        // button gives BUTTON_NEGATIVE, which is negative, so the two can be told apart.
        builder.setItems(itemsRes, onItemClickListener);
        builder.setNegativeButton(negativeBtnRes, onItemClickListener);
        builder.show();
    }

    /**
     * Shows a list dialog for the given items
     *
     * @param context             Context
     * @param requestCode         requestCode
     * @param iconRes             Icon
     * @param title               title
     * @param items               items
     * @param negativeBtnRes      Res of negativeButton
     * @param onItemClickListener item and button listener
     */
    public static void showItemsDialog(Context context, int requestCode, int iconRes,
                                       String title, String[] items, int negativeBtnRes,
                                       final DialogInterface.OnClickListener onItemClickListener) {

        DialogHelper.requestCode = requestCode;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, getTheme(context));
        if (iconRes > 0) {
            builder.setIcon(iconRes);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setItems(items, onItemClickListener);
        builder.setNegativeButton(negativeBtnRes, onItemClickListener);
        builder.show();
    }

    /**
     * Shows a single-choice dialog whose items come from an array resource
     *
     * @param context          Context
     * @param iconRes          Icon
     * @param titleRes         titleRes
     * @param itemsRes         items array resource
     * @param selectedIndex    initially selected index
     * @param positiveBtnRes   positiveBtnRes
     * @param positiveListener positive button listener
     * @param negativeBtnRes   Res of negativeButton
     * @param negativeListener negative button listener
     */
    public static void showSingleChoiceRes(Context context, int iconRes,
                                           int titleRes, int itemsRes, int selectedIndex,
                                           int positiveBtnRes, DialogInterface.OnClickListener positiveListener,
                                           int negativeBtnRes, final DialogInterface.OnClickListener negativeListener) {

        String[] items = ResourceHelper.getStringArray(itemsRes);
        // If the array resource cannot be read, no dialog is shown and neither listener is called.
        if (items != null) {
            showSingleChoice(context, iconRes, titleRes, items, selectedIndex,
                    positiveBtnRes, positiveListener, negativeBtnRes, negativeListener);
        }
    }

    /**
     * Shows a single-choice dialog; the positive listener receives the selected index
     *
     * @param context          Context
     * @param iconRes          Icon
     * @param titleRes         titleRes
     * @param items            Items
     * @param selectedIndex    initially selected index
     * @param positiveBtnRes   positiveBtnRes
     * @param positiveListener positive button listener
     * @param negativeBtnRes   Res of negativeButton
     * @param negativeListener negative button listener
     */
    public static void showSingleChoice(Context context, int iconRes, int titleRes,
                                        final String[] items, int selectedIndex,
                                        int positiveBtnRes, final DialogInterface.OnClickListener positiveListener,
                                        int negativeBtnRes, final DialogInterface.OnClickListener negativeListener) {

        // Kept in a static field so the click listeners can update and read it; showing a second
        // single-choice dialog before the first is answered overwrites the selection of the first.
        DialogHelper.selectedIndex = selectedIndex;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, getTheme(context));
        if (iconRes > 0) {
            builder.setIcon(iconRes);
        }
        if (titleRes > 0) {
            builder.setTitle(titleRes);
        }
        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records each tap without closing the dialog; the choice is only passed on when
                // the positive button is pressed.
                DialogHelper.selectedIndex = which;
            }
        });
        builder.setPositiveButton(positiveBtnRes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (positiveListener != null) {
                    // The index passed on is the last item tapped, not the button's which value;
                    // with no tap it is the initial selectedIndex, so -1 reaches the listener when
                    // nothing was preselected.
                    positiveListener.onClick(dialog, DialogHelper.selectedIndex);
                }
            }
        });
        builder.setNegativeButton(negativeBtnRes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, which);
                }
            }
        });
        builder.show();
    }

}
