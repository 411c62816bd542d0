/*
 * Base fragment that gives subclasses an activity fallback, an empty EventBus subscriber and a
 * main-thread Handler for showing or hiding the soft keyboard. sendInputMethodMessage posts a show
 * or hide request carrying the target view; a show request retries until the keyboard appears or
 * the wait limit passes, then focuses the view. mCreated records that onCreate has run.
 */
package com.melnodex.oldboy.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment {

    protected String mClassName = getClass().getSimpleName();

    public static final int SOFT_INPUT_SHOW = 0;
    public static final int SOFT_INPUT_HIDDEN = 1;

    protected InputMethodManager mInputMethodManager;

    public boolean mCreated = false;

    public FragmentActivity getAct() {
        // getActivity returns null while detached, so callers get MainActivity.Instance instead.
        FragmentActivity act = super.getActivity();
        if (act == null) {
            return MainActivity.Instance;
        } else {
            return act;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained once here, and the Handler below relies on it, so input messages must be sent
        // only after onCreate.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mCreated = true;
    }

    /**
     * 发送message
     */
    protected void sendInputMethodMessage(int sort, View view) {
        Message message = mHandler.obtainMessage(sort);
        message.obj = view;
        mHandler.sendMessage(message);
    }

    /**
     * 处理key down事件
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View curView = (View) msg.obj;

            switch (msg.what) {
                // A failed showSoftInput is retried every 50 ms while less than 3000 ms have been
                // spent, giving up to 61 attempts in all.
                case SOFT_INPUT_SHOW: {
                    // 显示输入法
                    if (!mInputMethodManager.showSoftInput(curView, 0)
                            && mRetryElapsed < MAX_WAIT_MS) {
                        // 未成功, 则继续进行监视
                        mRetryElapsed += RETRY_INTERVAL_MS;
                        // The message being handled is recycled after handleMessage returns, so a
                        // copy is sent instead of the original.
                        msg = Message.obtain(msg);
                        mHandler.sendMessageDelayed(msg, RETRY_INTERVAL_MS);
                    } else { // 成功或超时, 则停止监视
                        // mFocusRequested is never cleared in this class, so the counter is reset
                        // and focus requested only after the first show that succeeds or times
                        // out.
                        if (!mFocusRequested) {
                            mRetryElapsed = 0;
                            curView.requestFocus();
                            mFocusRequested = true;
                        }
                    }
                }
                break;
                case SOFT_INPUT_HIDDEN: {
                    // 隐藏输入法
                    mInputMethodManager.hideSoftInputFromWindow(curView.getWindowToken(), 0);
                }
                break;
            }
        }
    };

    private static int MAX_WAIT_MS = 3000;
    private static int RETRY_INTERVAL_MS = 50;
    private int mRetryElapsed = 0;
    private boolean mFocusRequested = false; // 是否已请求聚焦
}
