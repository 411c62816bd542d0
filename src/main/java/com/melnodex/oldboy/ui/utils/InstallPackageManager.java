/*
 * A single receiver object fans out the system's package install and removal broadcasts to
 * registered listeners. Adding the first listener of a kind registers the receiver for that action
 * through App.getContext(). Removing the last one unregisters it, after which the other action is
 * registered again if it still has listeners. onReceive strips the "package:" prefix from the
 * intent data and calls each listener of the matching kind with the package name.
 */
package com.melnodex.oldboy.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.melnodex.oldboy.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装软件的广播接收
 */
public class InstallPackageManager extends BroadcastReceiver{

    // 应用安装时的系统广播action。
    public static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED"; 
    // 应用卸载时的系统广播action。
    public static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED"; 

    private static final String TAG = "InstallPackageManager";
    
    /**
     * Each list keeps listeners in order of addition and keeps duplicates, so a listener added
     * twice is called twice and has to be removed twice.
     */
    private List<PackageAddedListener> addedListeners = new ArrayList<>();
    
    private List<PackageRemovedListener> removedListeners = new ArrayList<>();

    private static volatile InstallPackageManager instance;

    private InstallPackageManager(){
        
    }

    public static InstallPackageManager getInstance(){
        if(instance==null){
            synchronized (InstallPackageManager.class){
                instance=new InstallPackageManager();
            }
        }
        return instance;
    }

    public void addAddedListener(PackageAddedListener listener){
        if (listener == null) {
            return;
        }
        addedListeners.add(listener);
        // Only the change from empty to one registers the action, so later listeners reuse the
        // same registration.
        if(addedListeners.size()==1){
            registerAction(ACTION_PACKAGE_ADDED);
        }

    }

    public void addRemovedListener(PackageRemovedListener listener){
        if (listener == null) {
            return;
        }

        removedListeners.add(listener);
        if(removedListeners.size()==1){
            registerAction(ACTION_PACKAGE_REMOVED);
        }
    }

    public boolean containsAddedListener(PackageAddedListener listener){
        return addedListeners.contains(listener);
    }

    public boolean containsRemovedListener(PackageRemovedListener listener){
        return removedListeners.contains(listener);
    }

    /**
     * 移除安装接口监听
     * 
     * @param listener
     *            安装完成接口
     */
    public void removeAddedListener(PackageAddedListener listener) {
        if (listener == null) {
            return;
        }
        // Returning on an empty list keeps the size check below from unregistering a receiver that
        // is not registered, which Context.unregisterReceiver rejects with an
        // IllegalArgumentException.
        if (addedListeners.size() == 0) {
            return;
        }
        // Removing a listener that was never added leaves the size unchanged, so nothing is
        // unregistered.
        addedListeners.remove(listener);
        if (addedListeners.size() == 0) {
            App.getContext().unregisterReceiver(this);
            // Unregistering drops every filter of this receiver, so the other action is registered again.
            if (removedListeners.size() > 0) {
                registerAction(ACTION_PACKAGE_REMOVED);
            }
        }
    }

    private void registerAction(String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // Package broadcasts carry a package: URI as their data, and a filter without a data
        // scheme does not match intents that have data.
        filter.addDataScheme("package");
        App.getContext().registerReceiver(this, filter);
    }

    /**
     * 移除卸载接口监听
     *
     * @param listener  卸载完成接口
     */
    public void removeRemovedListener(PackageRemovedListener listener) {
        if (listener == null) {
            return;
        }
        if (removedListeners.size() == 0) {
            return;
        }
        removedListeners.remove(listener);
        if (removedListeners.size() == 0) {
            App.getContext().unregisterReceiver(this);
            if (addedListeners.size() > 0) {
                registerAction(ACTION_PACKAGE_ADDED);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }
        // A missing data string becomes an empty name; 8 is the length of "package:", so
        // "package:a.b" becomes "a.b".
        String packageName = intent.getDataString() == null ? "" : intent.getDataString();
        if(packageName.startsWith("package:")) {
            packageName = packageName.substring(8,packageName.length());
        }

        if (intent.getAction().equals(ACTION_PACKAGE_ADDED)) {
            List<PackageAddedListener> listeners =
                    new ArrayList<>(addedListeners);
            for(PackageAddedListener listener : listeners){
                listener.onPackageAdded(packageName);
            }
        } else if (intent.getAction().equals(ACTION_PACKAGE_REMOVED)) {
            List<PackageRemovedListener> listeners =
                    new ArrayList<>(removedListeners);
            for(PackageRemovedListener listener : listeners){
                listener.onPackageRemoved(packageName);
            }
        }
    }

    /**
     * 安装接口
     */
    public interface PackageAddedListener {

        /**
         * 安装包名称
         */
        void onPackageAdded(@NonNull String packageName);
    }

    /**
     * 卸载接口
     */
    public interface PackageRemovedListener {

        /**
         * 卸载包名称
         */
        void onPackageRemoved(@NonNull String packageName);
    }
}
