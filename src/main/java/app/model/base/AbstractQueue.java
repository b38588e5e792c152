/*
 * Package-private empty abstract layer over AbstractBuffer; adds no members.
 */
package app.model.base;

abstract class AbstractQueue extends AbstractBuffer {
}
