/*
 * Package-private empty abstract layer over AbstractBufferBase; adds no members.
 */
package app.model.base;

abstract class AbstractBuffer extends AbstractBufferBase {
}
