/*
 * Checks that a cache file writer stopped after two writes reports, through its listener, one save
 * that holds exactly the bytes written so far.
 */
package com.melnodex.oldboy.media.mvcache.file;

import static org.junit.Assert.assertEquals;

import com.melnodex.oldboy.data.CommonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheFileWriterTest {

    @Test
    public void stoppingAWriteKeepsWhatWasWrittenAsAPartFile() {
        final List<Long> savedSizes = new ArrayList<Long>();
        // A dynamic proxy implements the listener, keeps only the size each onSaved call carries,
        // and returns null for every call.
        CacheListener listener = (CacheListener) Proxy.newProxyInstance(CacheListener.class.getClassLoader(),
                new Class<?>[]{CacheListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSaved")) {
                        savedSizes.add(((CacheInfo) args[0]).cacheFileSize);
                    }
                    return null;
                });
        CacheFileWriter writer = new CacheFileWriter(listener);
        CommonBean bean = new CommonBean(77, "mv");
        writer.setBean(bean, "MP4");
        writer.createCacheFile(bean, new byte[2048], 8192, 0);
        // 2048 bytes came with the create call and 1024 more are appended at offset 2048, so 2048
        // + 1024 = 3072 bytes are on file.
        writer.appendData(bean, new byte[1024], 1024, 2048);

        writer.stop();

        // Stopping must produce a single save of 3072 bytes.
        assertEquals(1, savedSizes.size());
        assertEquals(3072L, (long) savedSizes.get(0));
    }
}
