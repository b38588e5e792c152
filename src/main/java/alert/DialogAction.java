/*
 * Names which dialog button triggered a button callback.
 */
package alert;

/** The dialog button a SingleButtonCallback was called for. */
public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
