/*
 * Downloads gift animation files into the SVGA cache ahead of time, one file after another.
 * preloadGifts checks for Wi-Fi and free memory, then fetches the gift list, and both its cached
 * and remote replies go to cacheGiftsFromResponse. That method turns each value under "data" into
 * a list of GiftInfo, stores it in the static gifts field and starts cacheNextGift at index 0.
 * cacheNextGift handles one entry and then moves to the next. It does so directly on a cache hit
 * or a non-svga URL, and from the completion callback after a download. The static gifts,
 * giftIndex and svgaParser fields are the state this chain shares.
 */
package com.melnodex.oldboy.live.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.opensource.svgaplayer.SVGACache;
import com.opensource.svgaplayer.SVGAParser;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCacheManager {

  private static final String TAG =
      "com.melnodex.oldboy.live.manager.b";

  /**
   * Position of the next entry in gifts that cacheNextGift will handle; reset to 0 whenever a
   * non-empty list is parsed.
   */
  private static int giftIndex;
  /**
   * The list currently being walked; cacheNextGift and its callbacks read it through this static
   * field rather than through a parameter.
   */
  private static List<GiftInfo> gifts;
  /**
   * Assigned and initialised in cacheGiftsFromResponse, so cacheNextGift depends on that method
   * having run first.
   */
  private static SVGAParser svgaParser;

  private static GiftCacheManager instance;

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static GiftCacheManager getInstance() {
    if (instance == null) {
      instance = new GiftCacheManager();
    }
    return instance;
  }

  /**
   * Each element of "data" is a JSON object whose values are JSON strings holding gift lists, and
   * every key starts a fresh walk from index 0. A JSONException on one element is printed and the
   * loop continues with the next element.
   */
  private void cacheGiftsFromResponse(JSONObject json) {
    JSONArray data = JsonUtils.getJsonArray(json, "data");
    // The shared parser is initialised with the application context before any download is started
    // from it.
    svgaParser = SVGAParser.Companion.shareParser();
    svgaParser.init(App.getApp());
    for (int i = 0; i < data.length(); i++) {
      try {
        JSONObject obj = data.getJSONObject(i);
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
          List<GiftInfo> list = JsonUtils2.parseList(obj.getString(
              iterator.next()), GiftInfo.class);
          gifts = list;
          // gifts is replaced even when the parsed list is empty; only the walk is skipped for
          // that key.
          if (CollectionUtils.isEmpty(list)) continue;
          giftIndex = 0;
          cacheNextGift();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  private void cacheNextGift() {
    // Ends the chain once the index passes the last entry. With 3 gifts, calls at index 0, 1 and 2
    // proceed and the fourth call returns here.
    if (giftIndex < 0 || giftIndex >= gifts.size()) return;
    GiftInfo info = gifts.get(giftIndex);
    // Advanced before any work so that the recursive call, whether immediate or from the callback,
    // picks up the following entry.
    giftIndex++;

    Logger.log(TAG, info.url);

    // Only URLs ending in .svga are fetched; any other URL is skipped straight to the next entry.
    if (info.url.endsWith(".svga")) {
      //缓存命中规则：用svga在服务器对应的url生成的键
      SVGACache svgaCache = SVGACache.INSTANCE;
      //如果缓存命中就直接执行下一个缓存操作
      final String cacheKey = svgaCache.buildCacheKey(info.url);
      Logger.log(TAG, "cache-key:" + cacheKey);
      // A hit moves on at once, so each cached or non-svga entry in a row adds one level of
      // recursion.
      if (svgaCache.isCached(cacheKey)) {
        Logger.log(TAG, "cached:" + cacheKey);
        cacheNextGift();
        return;
      }
      try {
        Logger.log(TAG, "start cache:" + cacheKey);
        svgaParser.I(new URL(info.url),
                           new SVGAParser.c() {
                             @Override
                             public void onComplete() {
                               // Success moves on to the next entry, so a new download starts only
                               // after this one completes.
                               Logger.log(TAG, "cached_success:" + cacheKey);
                               cacheNextGift();
                             }

                             @Override
                             public void onError() {
                             }
                           });
      } catch (Exception e) {
        // Nothing calls cacheNextGift after an exception here, so the walk of this list ends at
        // this entry.
        e.printStackTrace();
        Logger.log(TAG, "Exception:" + e.getMessage());
      }
    } else {
      cacheNextGift();
    }
  }

  public void preloadGifts() {
    // Off Wi-Fi the method returns without requesting anything.
    if (!NetworkUtils.isWifi(App.getApp())) return;
    // 50 * 1024 * 1024 is 52,428,800 bytes; below that, an analytics event is sent instead of the
    // request.
    if (getAvailableMemory(DeviceInfo.CONTEXT) < 50 * 1024 * 1024) {
      AnalyticsManager.Ins_Analytics.sendEvent("cache_gift_no_memory");
      return;
    }
    RequestUrl request = NetworkApi.getLivebcGiftList();
    DuoHttpRequestFactory.newJsonRequest().asyncGet(request,
                                                          new NetworkListeners.CacheListener<JSONObject>() {
                                                            @Override
                                                            public void onCacheResult(JSONObject json) {
                                                              cacheGiftsFromResponse(json);
                                                            }
                                                          }, false,
                                                          new NetworkListeners.RemoteListener<JSONObject>() {
                                                            @Override
                                                            public void onRemoteStart() {

                                                            }

                                                            @Override
                                                            public void onRemoteResult(JSONObject json) {
                                                              // A null remote reply is dropped here, while the
                                                              // cache listener passes its JSON on without this
                                                              // check.
                                                              if (json == null) return;
                                                              Logger.log(TAG, json.toString());
                                                              cacheGiftsFromResponse(json);
                                                            }
                                                          }, new NetworkListeners.ErrorListener() {
                                                            @Override
                                                            public void onError(HttpError error) {

                                                            }
                                                          }, true);
  }

  /**
   * Returns the system's available memory in bytes from ActivityManager.MemoryInfo.availMem. A
   * null context gives 0, and so does an exception while querying, which is printed first.
   * preloadGifts treats either result as too little memory.
   */
  public long getAvailableMemory(Context ctx) {
    if (ctx == null) return 0;
    long availMem = 0;
    try {
      ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
      manager.getMemoryInfo(info);
      availMem = info.availMem;
    } catch (Exception e) {
      e.printStackTrace();
    }
    Logger.log(TAG, "memory==" + availMem);
    return availMem;
  }
}
