/*
 * Stand-in for android.arch.lifecycle.Observer (livedata-core, not served): gets LiveData's values.
 */
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
