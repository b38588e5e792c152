package app.state;

import kotlinx.coroutines.flow.internal.AbstractSharedFlow;

/**
 * Shared base for state classes in this package; it adds nothing to AbstractSharedFlow.
 */
abstract class StateBase extends AbstractSharedFlow {
}
