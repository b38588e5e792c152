/*
 * Acts as a coroutine context element under the key z_2.a, whose z callback forwards a throwable
 * to a static handler obtained from Thread by reflection. findPreHandler looks the method up once
 * and caches the outcome, including its absence, in _preHandler.
 */
package crash;

import C0.z_2;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

/**
 * Forwards uncaught exceptions to the platform's pre-handler on Android API levels 26 and 27.
 */
public final class CrashHandler extends AbstractCoroutineContextElement implements z_2 {

    public CrashHandler() {
        super(z_2.a);
    }

    @Override
    public void z(CoroutineContext context, Throwable e) throws IllegalAccessException, InvocationTargetException {

        int sdkInt = Build.VERSION.SDK_INT;

        // O is level 26 and P is 28, so only 26 and 27 take this path.
        if (Build.VERSION_CODES.O <= sdkInt && sdkInt < Build.VERSION_CODES.P) {

            // On API levels 26-27, look up the platform's uncaught exception
            // pre-handler and, if one is set, pass the exception to it.

            Thread.UncaughtExceptionHandler preHandler = null;
            Method preHandlerMethod = findPreHandler();
            // Invoking with a null receiver works because the method was accepted only if static.
            Object o = (preHandlerMethod != null) ? preHandlerMethod.invoke(null) : null;
            if (o instanceof Thread.UncaughtExceptionHandler) {
                preHandler = (Thread.UncaughtExceptionHandler) o;
            }
            if (preHandler != null) {
                preHandler.uncaughtException(Thread.currentThread(), e);
            }
        }
    }

    /**
     * Holds this until the first lookup, then the found Method or null, so a failed lookup is not
     * retried.
     */
    private volatile Object _preHandler = this;


    private Method findPreHandler() {
        Object o = this._preHandler;
        if (o != this) {
            return (Method) o;
        }
        Method handler = null;
        try {
            final Method method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
                handler = method;
            }
        } catch (Throwable e) {
            // Ignore
        }
        this._preHandler = handler;
        return handler;
    }
}
