package app.iteration;

/**
 * The empty base AbstractSequenceBase extends; no library class of that shape is known.
 */
abstract class AbstractSequenceRoot {
}
