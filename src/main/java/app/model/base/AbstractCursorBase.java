package app.model.base;

/**
 * The empty base AbstractCursor extends; no library class of that shape is known.
 */
abstract class AbstractCursorBase {
}
