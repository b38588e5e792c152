/*
 * Package-private empty abstract layer over AbstractCursor; adds no members.
 */
package app.model.base;

abstract class AbstractReader extends AbstractCursor {
}
