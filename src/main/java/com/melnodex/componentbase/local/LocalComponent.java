/*
 * Single shared entry point for local media. init loads the local module's startup class by name
 * and passes it the application and options. service() returns the installed LocalService, or a
 * DefaultUploadService created on first use.
 */
package com.melnodex.componentbase.local;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.local.b.LocalOptions;
import com.melnodex.componentbase.local.c.DefaultUploadService;
import com.melnodex.componentbase.local.c.LocalService;

public enum LocalComponent {

    Ins;
    private static final String APPLICATION_NAME = "com.melnodex.local.App";
    private LocalService uploadService;

    public void init(Application application) {
        init(application, null);
    }

    @NonNull
    public LocalService service() {
        if (uploadService == null) {
            uploadService = new DefaultUploadService();
        }
        return uploadService;
    }

    public void setService(LocalService service) {
        uploadService = service;
    }

    public void init(Application application, LocalOptions options) {
        try {
            // A missing or wrongly typed class lands in the catch, which only prints the trace.
            Class cls = Class.forName(APPLICATION_NAME);
            LocalAppEntry entry = (LocalAppEntry) cls.newInstance();
            entry.init(application, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
