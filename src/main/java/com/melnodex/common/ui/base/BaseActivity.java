/*
 * Base activity that logs its create, resume, pause and destroy callbacks through AppLog2 under
 * the runtime class's simple name, and stores itself in mActivity during onCreate for subclasses
 * to use.
 */
package com.melnodex.common.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melnodex.common.log.AppLog2;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    protected BaseActivity mActivity;
    /**
     * Read from getClass() when the instance is built, so each subclass logs under its own simple
     * name and not under BaseActivity.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog2.log(TAG, "onCreate");
        // mActivity stays null until this line runs, so subclass code that reads it must come
        // after super.onCreate.
        mActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog2.log(TAG, "destory");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog2.log(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog2.log(TAG, "onResume");
    }
}
