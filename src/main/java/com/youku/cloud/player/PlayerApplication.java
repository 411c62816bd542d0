/*
 * Holds the host Application in a static field and uses it to run one-time setup of shared
 * libraries. init(Application) stores the application and then calls init(), which configures the
 * image loader, injects default SharedPreferences by reflection, registers the application with
 * the analytics instance and finally calls SdkInitializer.init(). The no-argument init() needs the
 * application to be set first, by the constructor or by init(Application).
 */
package com.youku.cloud.player;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ut.mini.UTAnalytics;
import com.youku.cloud.base.SdkInitializer;

import java.lang.reflect.Field;

public class PlayerApplication {
    private static Application application;
    public PlayerApplication(Application application)
    {
        PlayerApplication.application=application;
    }

    public static Application getApplication()
    {
        return application;
    }


    // 通过反射为 YoukuTmp 注入默认 SharedPreferences 及其 Editor
    private static void injectPreferences() {
        try {
            // The class is loaded by name; its static fields "s" and "e" are given the default
            // SharedPreferences and its editor, and f.set(null, ...) works only because they are
            // static.
            Class<?> c = Class.forName("com.youku.phone.YoukuTmp");
            Field f = c.getDeclaredField("s");
            f.setAccessible(true);
            SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(application);
            f.set(null, s);
            f = c.getDeclaredField("e");
            f.setAccessible(true);
            f.set(null, s.edit());
        } catch (ClassNotFoundException e) {
            // Each failure is printed and swallowed, so init() goes on to the remaining steps.
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void init(Application application)
    {
        PlayerApplication.application=application;
        init();
    }

    public static void init() {


        ImageLoader.getInstance().init(createImageLoaderConfig(application));

        injectPreferences();

        UTAnalytics.getInstance().setAppApplicationInstance(application, new AnalyticsCallback());

        SdkInitializer.init();

    }

    private static ImageLoaderConfiguration createImageLoaderConfig(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Image threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO means the most recently requested images load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        return config.build();
    }






}
