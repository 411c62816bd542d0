/*
 * Holds byte arrays in memory for the whole process, up to 20 MiB (20,971,520 bytes), evicting in
 * insertion order. keys is a FIFO queue kept in step with the cache map, and currentSize is the
 * sum of stored array lengths. get does not reorder keys, so only put moves a key to the back.
 */
package com.melnodex.oldboy.network.cache;

import com.melnodex.common.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class MemoryCache {
   private static MemoryCache instance = null;
   private Queue<String> keys = new LinkedList<String>();
   private HashMap<String, byte[]> cache = new HashMap<String, byte[]>();
   private static long maxSize = 20 * 1024 * 1024;
   private static long currentSize = 0;

   private MemoryCache() {
   }

   /**
    * The single instance is created on the first call.
    */
   public static MemoryCache getInstance() {
      if (instance == null) {
         instance = new MemoryCache();
      }
      return instance;
   }

   private void clear() {
      cache.clear();
      keys.clear();
      currentSize = 0;
   }

   public byte[] get(String key) {
      if (StringUtils.isEmpty(key)) {
         return null;
      }

      return cache.get(key);
   }

   /**
    * A replaced value's length is subtracted first. An entry larger than maxSize alone is evicted
    * at once: 21 MiB put into an empty cache is polled out again and currentSize returns to 0.
    */
   public void put(String key, byte[] bytes) {
      if (bytes == null || StringUtils.isEmpty(key)) {
         return;
      }

      byte[] cachedate = cache.remove(key);
      if (cachedate != null)
         currentSize -= cachedate.length;
      keys.remove(key);
      cache.put(key, bytes);
      keys.add(key);
      currentSize += bytes.length;
      trimToSize();
   }

   /**
    * Evicts from the front of the queue until the total fits; if the queue and map disagree,
    * everything is cleared instead.
    */
   private void trimToSize() {
      while (currentSize > maxSize) {
         if (keys.isEmpty() || cache.isEmpty()) {
            clear();
            break;
         }

         String key = keys.poll();
         if (StringUtils.isEmpty(key)) {
            clear();
            break;
         }

         byte[] bytes = cache.remove(key);
         if (bytes != null) {
            currentSize -= bytes.length;
         }
      }
   }

   /**
    * Drops every entry whose key starts with the prefix.
    */
   public void removeAll(String prefix) {
      // An empty prefix matches every key; each match also costs a linear scan of the queue.
      java.util.Iterator<java.util.Map.Entry<String, byte[]>> it = cache.entrySet().iterator();
      while (it.hasNext()) {
         java.util.Map.Entry<String, byte[]> entry = it.next();
         if (entry.getKey().startsWith(prefix)) {
            currentSize -= entry.getValue().length;
            keys.remove(entry.getKey());
            it.remove();
         }
      }
   }
}
