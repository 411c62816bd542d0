/*
 * Fixes the order of screen creation: the subclass's window setup runs before super.onCreate, and
 * its data check runs after it. Only a screen that is not finishing then gets its layout and
 * initViews. Subclasses supply the layout id and the view setup.
 */
package com.melnodex.opera.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

/**
 * Base of opera's own screens: window setup, a data check, then the layout and the views.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window (theme, flags) must be set before the framework creates the content.
        setupWindow();
        super.onCreate(savedInstanceState);
        // A screen without the data it needs finishes itself here, and then builds no views.
        checkDataOnStart();
        // isFinishing is true once finish() was called in checkDataOnStart.
        if (isFinishing()) {
            return;
        }
        setContentView(getLayoutId());
        // The saved state is passed on so that the views can restore from it.
        initViews(savedInstanceState);
    }

    protected void setupWindow() {
    }

    protected void checkDataOnStart() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);
}
