package app.state.internal;

import kotlinx.coroutines.flow.internal.AbstractSharedFlow;

/**
 * kotlinx.coroutines' AbstractSharedFlow under the name app.state.StateBase extends.
 */
public abstract class BaseHolder extends AbstractSharedFlow {
}
