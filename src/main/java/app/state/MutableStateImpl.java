/*
 * Wraps a MutableStateFlow created with the initial value and forwards each setValue to it.
 * StateFlow ignores a value that equals the current one.
 */
package app.state;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * The state StateHolders.create makes, kept in a kotlinx.coroutines MutableStateFlow (whose own
 * implementation class is not public).
 */
final class MutableStateImpl implements MutableState {
    private final MutableStateFlow flow;

    MutableStateImpl(Object value) {
        this.flow = StateFlowKt.MutableStateFlow(value);
    }

    @Override
    public void setValue(Object value) {
        flow.setValue(value);
    }
}
