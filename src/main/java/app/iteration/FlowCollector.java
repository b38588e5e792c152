package app.iteration;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class FlowCollector {
    public abstract Object emit(Object value, Continuation continuation);

    /**
     * Passes the suspension marker through unchanged so the caller can resume; any other result
     * collapses to Unit.INSTANCE.
     */
    public final Object collectFrom(IterableSource source, Continuation continuation) {
        Object result = collectIterator(source.iterator(), continuation);
        // Tra lai dau hieu tam dung neu collectIterator chua xong
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public abstract Object collectIterator(Iterator iterator, Continuation continuation);
}
