// Stand-in for the Youku SDK's downloader (com.youku.download; not in the repo, not served): saves
// and reads one object by name in the app's private files with Java serialization.
package com.youku.download;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtil {
    public static void saveObject(Object obj, String name, Context context) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The saved object, or null if none was saved or it cannot be read. */
    public static Object readObject(String name, Context context) {
        if (!context.getFileStreamPath(name).exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
