package com.melnodex.opera.ui.controller;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.receiver.MediaBtnReceiver;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.opera.stats.analytics.Analytics;
import com.melnodex.opera.ui.helper.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Back handling and app exit of the main screen, and the record of the current tab.
 */
public class MainController implements TabHost.OnTabChangeListener {

    private static final String TAG = MainController.class.getSimpleName();

    /**
     * A page that wants the back key first. Returns true when it used the key.
     */
    public interface BackHandler {
        boolean handleBack();
    }

    private static FragmentActivity activity;
    private final List<BackHandler> backHandlers = new ArrayList<>();

    public MainController(FragmentActivity act, Bundle savedInstanceState) {
        activity = act;
    }

    /** A handler is kept once, however often it is added. */
    public void addBackHandler(BackHandler handler) {
        if (!backHandlers.contains(handler)) {
            backHandlers.add(handler);
        }
    }

    public void removeBackHandler(BackHandler handler) {
        backHandlers.remove(handler);
    }

    @Override
    public void onTabChanged(String tabId) {
        Analytics.Ins_Analytics.logEventWithLabel("EVENT_MAIN_TAB", tabId);
    }

    /**
     * The newest handler is asked first; then the top page is closed; with no page open the
     * main screen goes to the background (its finish moves the task back).
     */
    public void onBackPressed() {
        for (int i = backHandlers.size() - 1; i >= 0; i--) {
            if (backHandlers.get(i).handleBack()) {
                return;
            }
        }
        if (!FragmentNavigator.goBack(activity)) {
            activity.finish();
        }
    }

    /** Drops the screen's handlers and the activity when the main screen is destroyed. */
    public static void release() {
        activity = null;
    }

    /**
     * Stops the media button receiver and the play service, then ends the process.
     */
    public static void quitApp() {
        try {
            if (activity != null) {
                MediaBtnReceiver.setMediaButtonReceiver(activity, false);
            }
            DuoService.disconnect();
        } catch (Exception e) {
            Logger.logException(e);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
