/*
 * Stand-in for android.arch.lifecycle.ViewModelProviders (lifecycle extensions, not served): a
 * ViewModelProvider for a support Fragment or FragmentActivity, whose ViewModels live in a
 * retained HolderFragment, so they outlive configuration changes and are cleared when the owner
 * goes for good.
 */
package android.arch.lifecycle;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class ViewModelProviders {

    private static final String HOLDER_TAG = "android.arch.lifecycle.state.StateProviderHolderFragment";

    /** Retained, view-less fragment that keeps its parent's ViewModelStore. */
    public static class HolderFragment extends Fragment {
        private final ViewModelStore mViewModelStore = new ViewModelStore();

        public HolderFragment() {
            setRetainInstance(true);
        }

        public ViewModelStore getViewModelStore() {
            return mViewModelStore;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mViewModelStore.clear();
        }
    }

    private static ViewModelStore storeOf(FragmentManager fm) {
        Fragment holder = fm.findFragmentByTag(HOLDER_TAG);
        // A fragment under this tag that is not a HolderFragment is replaced here, where the
        // library throws IllegalStateException.
        if (!(holder instanceof HolderFragment)) {
            holder = new HolderFragment();
            // This stub commits at once. The library commits without waiting and keeps pending
            // holders in a map, so a repeat call still finds the same holder.
            fm.beginTransaction().add(holder, HOLDER_TAG).commitNowAllowingStateLoss();
        }
        return ((HolderFragment) holder).getViewModelStore();
    }

    private static Application applicationOf(FragmentActivity activity) {
        Application application = activity.getApplication();
        if (application == null) {
            throw new IllegalStateException("Your activity/fragment is not yet attached to Application.");
        }
        return application;
    }

    public static ViewModelProvider of(Fragment fragment) {
        return of(fragment, null);
    }

    public static ViewModelProvider of(FragmentActivity activity) {
        return of(activity, null);
    }

    public static ViewModelProvider of(Fragment fragment, ViewModelProvider.Factory factory) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            throw new IllegalStateException("Can't create ViewModelProvider for detached fragment");
        }
        if (factory == null) {
            factory = new ViewModelProvider.AndroidViewModelFactory(applicationOf(activity));
        }
        return new ViewModelProvider(storeOf(fragment.getChildFragmentManager()), factory);
    }

    public static ViewModelProvider of(FragmentActivity activity, ViewModelProvider.Factory factory) {
        if (factory == null) {
            factory = new ViewModelProvider.AndroidViewModelFactory(applicationOf(activity));
        }
        return new ViewModelProvider(storeOf(activity.getSupportFragmentManager()), factory);
    }
}
