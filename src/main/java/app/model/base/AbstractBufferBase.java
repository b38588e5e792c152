package app.model.base;

/**
 * The empty base AbstractBuffer extends; no library class of that shape is known.
 */
abstract class AbstractBufferBase {
}
