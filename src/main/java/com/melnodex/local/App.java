/*
 * Entry point of the local module: onCreate hands freshly built default options to init, which
 * stores them in a static field, sets log debug mode from the build flag, attaches the application
 * to the shared base class and installs a LocalServiceImpl on LocalComponent.Ins. getComponent
 * builds default options on demand, so it returns non-null even before init runs.
 */
package com.melnodex.local;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.common.BaseApplicatoin;
import com.melnodex.common.log.AppLog2;
import com.melnodex.common.image.ImageLoader2;
import com.melnodex.componentbase.local.LocalAppEntry;
import com.melnodex.componentbase.local.LocalComponent;
import com.melnodex.componentbase.local.b.LocalOptions;

public class App extends BaseApplicatoin implements LocalAppEntry {
    private static LocalOptions component;


    @NonNull
    public static LocalOptions getComponent() {
        if (component == null) {
            component = ComponentHolder.create();
        }
        return component;
    }

    @Override
    public void init(Application application, LocalOptions options) {
        component = options;
        AppLog2.setDebug(BuildConfig.DEBUG);
        BaseApplicatoin.attachApplication(application);
        LocalComponent.Ins.setService(new LocalServiceImpl());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init is public through LocalAppEntry, so another caller may pass its own options; here
        // defaults from ComponentHolder are used.
        init(this,ComponentHolder.create());
        ImageLoader2.setDefaultPlaceholder(R.drawable.common_img_placeholder);
    }


    private static class ComponentHolder {
        static LocalOptions create() {
            return new LocalOptions.Builder().build();
        }
    }
}
