/*
 * A single callback through which the adapter receives the AlertBuilder whose dialog displays it.
 */
package widget;

import alert.AlertBuilder;

/**
 * A list adapter that styles its rows from the dialog showing it: the dialog hands itself over
 * before the list is drawn.
 */
public interface DialogListAdapter {
    void setBuilder(AlertBuilder builder);
}
