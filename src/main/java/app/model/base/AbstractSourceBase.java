package app.model.base;

/**
 * The empty base AbstractSource extends; no library class of that shape is known.
 */
abstract class AbstractSourceBase {
}
