package app.iteration;

/**
 * The empty base AbstractSequenceStep extends; no library class of that shape is known.
 */
abstract class AbstractStepBase {
}
