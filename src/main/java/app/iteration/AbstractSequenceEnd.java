/*
 * Package-private empty abstract layer over AbstractEndBase; declares no members.
 */
package app.iteration;

abstract class AbstractSequenceEnd extends AbstractEndBase {
}
