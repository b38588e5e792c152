/*
 * Declares a coroutine context element for uncaught exceptions. The fixed key a finds the element
 * in a context, and z receives the failing context and the throwable.
 */
package C0;

import kotlin.coroutines.CoroutineContext;

/**
 * The coroutine exception handler element as crash.CrashHandler implements it: key a, and z in the
 * place of kotlinx.coroutines.CoroutineExceptionHandler.handleException. Unlike that method, z may
 * throw what the reflective call to the platform's pre-handler throws.
 */
public interface z_2 extends CoroutineContext.Element {
    CoroutineContext.Key<z_2> a = new CoroutineContext.Key<z_2>() {
    };

    void z(CoroutineContext context, Throwable e) throws ReflectiveOperationException;
}
