/*
 * Stand-in for android.arch.lifecycle.ViewModel (viewmodel, not served): screen data that
 * outlives configuration changes; onCleared() runs when its owner goes for good.
 */
package android.arch.lifecycle;

public abstract class ViewModel {

    protected void onCleared() {
    }
}
