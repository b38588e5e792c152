/*
 * Adds no members; it only inserts an empty public layer over AbstractSequenceRoot.
 */
package app.iteration;

public abstract class AbstractSequenceBase extends AbstractSequenceRoot {
}
