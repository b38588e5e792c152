/*
 * Package-private empty abstract layer over AbstractStream; adds no members.
 */
package app.model.base;

abstract class AbstractChannel extends AbstractStream {
}
