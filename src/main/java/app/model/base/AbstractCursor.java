/*
 * Package-private empty abstract layer over AbstractCursorBase; adds no members.
 */
package app.model.base;

abstract class AbstractCursor extends AbstractCursorBase {
}
