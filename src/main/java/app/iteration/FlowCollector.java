package app.iteration;

import java.util.Iterator;

import core.VoidResult;
import kotlin.coroutines.Continuation;
import suspension.Suspension;

public abstract class FlowCollector {
    public abstract Object emit(Object value, Continuation continuation);

    /**
     * Passes the suspension marker through unchanged so the caller can resume; any other result
     * collapses to VoidResult.INSTANCE.
     */
    public final Object collectFrom(IterableSource source, Continuation continuation) {
        Object result = collectIterator(source.iterator(), continuation);
        // Tra lai dau hieu tam dung neu collectIterator chua xong
        if (result == Suspension.marker()) {
            return result;
        }
        return VoidResult.INSTANCE;
    }

    public abstract Object collectIterator(Iterator iterator, Continuation continuation);
}
