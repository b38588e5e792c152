/*
 * Package-private empty abstract layer over AbstractStepBase; declares no members.
 */
package app.iteration;

abstract class AbstractSequenceStep extends AbstractStepBase {
}
