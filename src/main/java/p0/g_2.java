package p0;

/**
 * kotlin.coroutines.CoroutineContext under the name crash.CrashHandler takes it.
 */
public interface g_2 extends kotlin.coroutines.CoroutineContext {
}
