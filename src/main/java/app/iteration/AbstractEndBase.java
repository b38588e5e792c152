package app.iteration;

/**
 * The empty base AbstractSequenceEnd extends; no library class of that shape is known.
 */
abstract class AbstractEndBase {
}
