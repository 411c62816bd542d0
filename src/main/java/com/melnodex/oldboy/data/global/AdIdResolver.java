/*
 * Maps an ad source key and an ad unit, plus a slot string for some units, to an app id or ad unit
 * id kept in the public static fields of the nested Constants class. resolveAppId and resolveAdId
 * read those fields, and setAppId and setAdId write them through switch trees that largely mirror
 * the readers. A value stored with setAdId is therefore what a later resolveAdId returns for the
 * same source, unit and slot. The fields are process-wide statics shared by every caller.
 * getChannel and getAdSourceId instead derive their results from AdManager flags and
 * AccountManager.isActive().
 */
package com.melnodex.oldboy.data.global;

import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.data.mgr.AccountManager;

/**
 * Every member is static and the class keeps no instance state. Each id it hands out comes from a
 * Constants field, apart from the two values built from AdManager.
 */
public class AdIdResolver {
    // Ad sources: "tt" = Toutiao, "bd" = Baidu, "tx" = GDT, "ks" = Kuaishou
    public static String resolveAppId(String adsourceName) {
        String  id;
        switch (adsourceName){
            case "tt":
                id = Constants.TOUTIAO_APP_ID;
                break;
            case "bd":
                id = Constants.BAIDU_APP_ID;
                break;
            case "tx":
                id = Constants.GDT_APP_ID;
                break;
            case "ks":
                id = Constants.KS_APP_ID;
                break;
            default:
                id = null;
                break;
        }
        return id;
    }

    /**
     * Finds the ad id for a source key and unit. The outer enum switch picks the unit, and string
     * comparisons then pick the source and, for some units, the slot. Every comparison calls
     * equals on the literal, so a null adsourceName or adSlot just fails to match and gives null.
     * A null adUnitName throws NullPointerException from the switch. No unit has a "ks" branch, so
     * "ks" always yields null. Example: ("tt", LONG_VIDEO_START_AD, "drawer_video") passes the
     * unit case, skips "stream_pic", enters the "tt" branch and returns
     * TOUTIAO_DRAWER_VIDEO_AD_ID.
     */
    public static String resolveAdId(String adsourceName, AdUnitName adUnitName,String adSlot) {
        // Starts as null, so any source or slot that matches no branch falls through to the final
        // return as null.
        String  id = null;
        switch (adUnitName){
            // adSlot plays no part for this unit; only the source key chooses among the three
            // fields.
            case STREAM_AD:
            {
                if ("tt".equals(adsourceName)) {
                    id = Constants.TOUTIAO_NATIVE_AD_ID;
                }
                else if("bd".equals(adsourceName)) {
                    id = Constants.BAIDU_NATIVE_AD_ID;
                }
                else if ("tx".equals(adsourceName)) {
                    id = Constants.GDT_NATIVE_AD_ID;
                }
            }
            break;

            // Both splash units read the same three fields. setAdId only has a SPLASH_AD case, so
            // a value stored through it also changes what HOT_SPLASH_AD resolves to.
            case SPLASH_AD:
            case HOT_SPLASH_AD:
            {
                if ("tt".equals(adsourceName)) {
                    id = Constants.TOUTIAO_SPLASH_AD_ID;
                }
                else if("bd".equals(adsourceName)) {
                    id = Constants.BAIDU_SPLASH_AD_ID;
                }
                else if ("tx".equals(adsourceName)) {
                    id = Constants.GDT_SPLASH_AD_ID;
                }
            }
            break;


            // The left and right banner stream units read separate fields. For "bd" these fields
            // use the BD_ prefix rather than BAIDU_, and setAdId names them the same way.
            case BANNER_STREAM_LEFT:
            {
                if ("tt".equals(adsourceName)) {
                    id = Constants.TOUTIAO_BANNER_STREAM_AD_LEFT_ID;
                }
                else if("bd".equals(adsourceName)) {
                    id = Constants.BD_BANNER_STREAM_AD_LEFT_ID;
                }
                else if ("tx".equals(adsourceName)) {
                    id = Constants.GDT_BANNER_STREAM_AD_LEFT_ID;
                }
            }
            break;

            case BANNER_STREAM_RIGHT:
            {
                if ("tt".equals(adsourceName)) {
                    id = Constants.TOUTIAO_BANNER_STREAM_AD_RIGHT_ID;
                }
                else if("bd".equals(adsourceName)) {
                    id = Constants.BD_BANNER_STREAM_AD_RIGHT_ID;
                }
                else if ("tx".equals(adsourceName)) {
                    id = Constants.GDT_BANNER_STREAM_AD_RIGHT_ID;
                }
            }
            break;
            // Like the stream and splash units, this unit ignores adSlot.
            case POST_VIDEO_START_AD:
            {
                if ("tt".equals(adsourceName)) {
                    id = Constants.TOUTIAO_POST_VIDEO_START_AD_ID;
                }
                else if("bd".equals(adsourceName)) {
                    id = Constants.BAIDU_POST_VIDEO_START_AD_ID;
                }
                else if ("tx".equals(adsourceName)) {
                    id = Constants.GDT_POST_VIDEO_START_AD_ID;
                }
            }
            break;
            // The "stream_pic" slot is tested before the source, so all three sources resolve for
            // it. Every other slot is tested inside the source branch. There "tt" maps five slots,
            // while "bd" and "tx" map only "loop_stream_pic". Example: ("bd", VIDEO_INSERT_AD,
            // "full_video") enters the "bd" branch, fails the loop test and returns null. This
            // unit has no "tiepian_video" slot for any source.
            case VIDEO_INSERT_AD :{
                if("stream_pic".equals(adSlot))
                {
                    if ("tt".equals(adsourceName)) {
                        id = Constants.TOUTIAO_INSERT_VIDEO_STREAM_AD_ID;
                    }
                    else if("bd".equals(adsourceName)) {
                        id = Constants.BAIDU_INSERT_VIDEO_STREAM_AD_ID;
                    }
                    else if ("tx".equals(adsourceName)) {
                        id = Constants.GDT_INSERT_VIDEO_STREAM_AD_ID;
                    }

                    // Returning here gives the same result as breaking, because nothing after the
                    // switch changes id.
                    return id;
                }
                else {
                    if ("tt".equals(adsourceName)){
                        if("full_video".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_INSERT_FULL_SCREEN_VIDEO_AD_ID;
                        }
                        else if("reward_video".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_INSERT_REWARD_VIDEO_AD_ID;
                        }
                        else if("stream_video".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_INSERT_NATIVE_VIDEO_AD_ID;
                        }
                        else if("drawer_video".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_INSERT_DRAWER_VIDEO_AD_ID;
                        }
                        else if("loop_stream_pic".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_INSERT_VIDEO_LOOP_STREAM_AD_ID;
                        }
                    }
                    else if ("bd".equals(adsourceName)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            id = Constants.BAIDU_INSERT_VIDEO_LOOP_STREAM_AD_ID;
                        }
                    }
                    else if ("tx".equals(adsourceName)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            id = Constants.GDT_INSERT_VIDEO_LOOP_STREAM_AD_ID;
                        }
                    }
                }
            }
            break;
            // Same layout as VIDEO_INSERT_AD, but it reads the fields without INSERT in their
            // names. It also adds "tiepian_video" for "tt", giving that source six slots in all.
            // Example: ("tx", LONG_VIDEO_START_AD, "stream_pic") returns
            // GDT_LONG_VIDEO_STREAM_AD_ID at the early return below.
            case LONG_VIDEO_START_AD:
                {
                if("stream_pic".equals(adSlot))
                {
                    if ("tt".equals(adsourceName)) {
                        id = Constants.TOUTIAO_LONG_VIDEO_STREAM_AD_ID;
                    }
                    else if("bd".equals(adsourceName)) {
                        id = Constants.BAIDU_LONG_VIDEO_STREAM_AD_ID;
                    }
                    else if ("tx".equals(adsourceName)) {
                        id = Constants.GDT_LONG_VIDEO_STREAM_AD_ID;
                    }

                    // The early return ends the lookup for "stream_pic", so the per-source slot
                    // tests below never see that value.
                    return id;
                }
                else {
                    if ("tt".equals(adsourceName)){
                        if("full_video".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_FULL_SCREEN_VIDEO_AD_ID;
                        }
                        else if("reward_video".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_REWARD_VIDEO_AD_ID;
                        }
                        else if("stream_video".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_NATIVE_VIDEO_AD_ID;
                        }
                        else if("drawer_video".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_DRAWER_VIDEO_AD_ID;
                        }
                        else if("loop_stream_pic".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_LONG_VIDEO_LOOP_STREAM_AD_ID;
                        }
                        else if("tiepian_video".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_TIEPIAN_VIDEO_AD_ID;
                        }
                    }
                    else if ("bd".equals(adsourceName)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            id = Constants.BAIDU_LONG_VIDEO_LOOP_STREAM_AD_ID;
                        }
                    }
                    else if ("tx".equals(adsourceName)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            id = Constants.GDT_LONG_VIDEO_LOOP_STREAM_AD_ID;
                        }
                    }
                }
            }
            break;
            // For slots other than "stream_pic", "tt" maps only "stream_video", "loop_stream_pic"
            // and "tiepian_video". So "full_video", "reward_video" and "drawer_video" return null
            // for this unit, even though they resolve under LONG_VIDEO_START_AD.
            case PORTRAIT_VIDEO_START_AD :
                {
                if("stream_pic".equals(adSlot))
                {
                    if ("tt".equals(adsourceName)) {
                        id = Constants.TOUTIAO_PORTRAIT_VIDEO_STREAM_AD_ID;
                    }
                    else if("bd".equals(adsourceName)) {
                        id = Constants.BAIDU_PORTRAIT_VIDEO_STREAM_AD_ID;
                    }
                    else if ("tx".equals(adsourceName)) {
                        id = Constants.GDT_PORTRAIT_VIDEO_STREAM_AD_ID;
                    }

                    return id;
                }
                else {
                    if ("tt".equals(adsourceName)){
                        if("stream_video".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_PORTRAIT_NATIVE_VIDEO_AD_ID;
                        }
                        else if("loop_stream_pic".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_PORTRAIT_VIDEO_LOOP_STREAM_AD_ID;
                        }
                        else if("tiepian_video".equals(adSlot))
                        {
                            id = Constants.TOUTIAO_PORTRAIT_TIEPIAN_VIDEO_ID;
                        }
                    }
                    else if ("bd".equals(adsourceName)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            id = Constants.BAIDU_PORTRAIT_VIDEO_LOOP_STREAM_AD_ID;
                        }
                    }
                    else if ("tx".equals(adsourceName)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            id = Constants.GDT_PORTRAIT_VIDEO_LOOP_STREAM_AD_ID;
                        }
                    }
                }
            }
            break;

            // The portrait list unit ignores adSlot. Its "bd" field uses the BD_ prefix.
            case PORTRAIT_VIDEO_LIST_AD:
            {
                if ("tt".equals(adsourceName)) {
                    id = Constants.TOUTIAO_PORTRAIT_VIDEO_LIST_AD_ID;
                }
                else if("bd".equals(adsourceName)) {
                    id = Constants.BD_PORTRAIT_VIDEO_LIST_AD_ID;
                }
                else if ("tx".equals(adsourceName)) {
                    id = Constants.GDT_PORTRAIT_VIDEO_LIST_AD_ID;
                }
            }
            break;

            // The slot is tested first here and must be "loop_stream_pic" or "banner". Any other
            // slot, null included, leaves id null for every source. Example: ("tx",
            // PORTRAIT_VIDEO_BANNER_AD, "banner") returns GDT_PORTRAIT_BANNER_AD_ID.
            case PORTRAIT_VIDEO_BANNER_AD:
            {
                if ("loop_stream_pic".equals(adSlot)){
                    if ("tt".equals(adsourceName)) {
                        id = Constants.TOUTIAO_PORTRAIT_BANNER_STREAM_AD_ID;
                    }
                    else if("bd".equals(adsourceName)) {
                        id = Constants.BAIDU_PORTRAIT_BANNER_STREAM_AD_ID;
                    }
                    else if ("tx".equals(adsourceName)) {
                        id = Constants.GDT_PORTRAIT_BANNER_STREAM_AD_ID;
                    }
                }

                else if("banner".equals(adSlot)){
                    if ("tt".equals(adsourceName)) {
                        id = Constants.TOUTIAO_PORTRAIT_BANNER_AD_ID;
                    }
                    else if("bd".equals(adsourceName)) {
                        id = Constants.BAIDU_PORTRAIT_BANNER_AD_ID;
                    }
                    else if ("tx".equals(adsourceName)) {
                        id = Constants.GDT_PORTRAIT_BANNER_AD_ID;
                    }
                }
            }
            break;
            // The three interstitial units ignore adSlot and differ only in which trio of fields
            // they read.
            case LAUNCH_INTERSTITIAL_AD:{
                if ("tt".equals(adsourceName)) {
                    id = Constants.TOUTIAO_LAUNCH_INTERSTITIAL_AD_ID;
                }
                else if ("bd".equals(adsourceName)) {
                    id = Constants.BAIDU_LAUNCH_INTERSTITIAL_AD_ID;
                }
                else if ("tx".equals(adsourceName)) {
                    id = Constants.GDT_LAUNCH_INTERSTITIAL_AD_ID;
                }
            }
            break;
            case FOREGROUND_INTERSTITIAL_AD:{
                if ("tt".equals(adsourceName)) {
                    id = Constants.TOUTIAO_FOREGROUND_INTERSTITIAL_AD_ID;
                }
                else if ("bd".equals(adsourceName)) {
                    id = Constants.BAIDU_FOREGROUND_INTERSTITIAL_AD_ID;
                }
                else if ("tx".equals(adsourceName)) {
                    id = Constants.GDT_FOREGROUND_INTERSTITIAL_AD_ID;
                }
            }
            break;
            case TAB_INTERSTITIAL_AD:{
                if ("tt".equals(adsourceName)) {
                    id = Constants.TOUTIAO_TAB_INTERSTITIAL_AD_ID;
                }
                else if ("bd".equals(adsourceName)) {
                    id = Constants.BAIDU_TAB_INTERSTITIAL_AD_ID;
                }
                else if ("tx".equals(adsourceName)) {
                    id = Constants.GDT_TAB_INTERSTITIAL_AD_ID;
                }
            }
            break;
            // Any AdUnitName without a case above reaches here and resolves to null.
            default:
                break;
        }
        return id;
    }

    /**
     * Gives AdManager's ks channel only when AccountManager.isActive() and isKsEnabled() are both
     * true; otherwise it returns an empty string. Because && short-circuits, isKsEnabled and
     * getKsChannel are not called while the account is inactive. AdManager.getInstance() is called
     * once per step that runs.
     */
    public static String getChannel() {
        return AccountManager.isActive() && AdManager.getInstance().isKsEnabled() ? AdManager.getInstance().getKsChannel() : "";
    }

    /**
     * Chooses between two fixed source ids. The first is used only when both isKsEnabled() and
     * isKsAltSourceEnabled() are true, and the second otherwise. The long literal is autoboxed, so
     * the returned Long is never null. isKsAltSourceEnabled is not consulted when isKsEnabled is
     * false.
     */
    public static Long getAdSourceId() {
        return AdManager.getInstance().isKsEnabled() && AdManager.getInstance().isKsAltSourceEnabled() ? 5203000004L : 5203000003L;
    }

    /**
     * Replaces the app id that resolveAppId later returns for "tt", "bd" or "tx". There is no "ks"
     * case because KS_APP_ID is final and cannot be assigned. That key and any unknown key fall to
     * default and change nothing, with no error reported. A null adsourceName throws
     * NullPointerException. appId is stored as given, so passing null makes resolveAppId return
     * null for that source.
     */
    public static void setAppId(String adsourceName, String appId){
        switch (adsourceName){
            case "tt":
                Constants.TOUTIAO_APP_ID = appId;
                break;
            case "bd":
                Constants.BAIDU_APP_ID = appId;
                break;
            case "tx":
                Constants.GDT_APP_ID = appId;
                break;
            default:

                break;
        }
    }
    /**
     * Stores id in the same Constants field that resolveAdId reads for the given source, unit and
     * slot. A case added to one method needs a matching case in the other, or the stored value
     * will never be read back. Combinations that match nothing, including every "ks" source,
     * change no field and report nothing. A null unitName throws NullPointerException from the
     * switch.
     */
    public static void setAdId(String adsource, AdUnitName unitName, String id, String adSlot) {
        switch(unitName) {
            case STREAM_AD: {
                if ("tt".equals(adsource)) {
                    Constants.TOUTIAO_NATIVE_AD_ID = id;
                }
                else if("bd".equals(adsource)) {
                    Constants.BAIDU_NATIVE_AD_ID = id;
                }
                else if ("tx".equals(adsource)) {
                    Constants.GDT_NATIVE_AD_ID = id;
                }
            }
            break;

            // This is the only way to change the splash fields. HOT_SPLASH_AD has no case here and
            // falls to default.
            case SPLASH_AD: {
                if ("tt".equals(adsource)) {
                    Constants.TOUTIAO_SPLASH_AD_ID = id;
                }
                else if("bd".equals(adsource)) {
                    Constants.BAIDU_SPLASH_AD_ID = id;
                }
                else if ("tx".equals(adsource)) {
                    Constants.GDT_SPLASH_AD_ID = id;
                }
            }
            break;

            case BANNER_STREAM_LEFT: {
                if ("tt".equals(adsource)) {
                    Constants.TOUTIAO_BANNER_STREAM_AD_LEFT_ID = id;
                }
                else if("bd".equals(adsource)) {
                    Constants.BD_BANNER_STREAM_AD_LEFT_ID = id;
                }
                else if ("tx".equals(adsource)) {
                    Constants.GDT_BANNER_STREAM_AD_LEFT_ID = id;
                }
            }
            break;

            case BANNER_STREAM_RIGHT: {
                if ("tt".equals(adsource)) {
                    Constants.TOUTIAO_BANNER_STREAM_AD_RIGHT_ID = id;
                }
                else if("bd".equals(adsource)) {
                    Constants.BD_BANNER_STREAM_AD_RIGHT_ID = id;
                }
                else if ("tx".equals(adsource)) {
                    Constants.GDT_BANNER_STREAM_AD_RIGHT_ID = id;
                }
            }
            break;
            case POST_VIDEO_START_AD: {
                if ("tt".equals(adsource)) {
                    Constants.TOUTIAO_POST_VIDEO_START_AD_ID = id;
                }
                else if("bd".equals(adsource)) {
                    Constants.BAIDU_POST_VIDEO_START_AD_ID = id;
                }
                else if ("tx".equals(adsource)) {
                    Constants.GDT_POST_VIDEO_START_AD_ID = id;
                }
            }
                break;

            // The slot gate matches resolveAdId: only "loop_stream_pic" or "banner" store
            // anything, and any other slot is ignored.
            case PORTRAIT_VIDEO_BANNER_AD:
            {
                if ("loop_stream_pic".equals(adSlot)){
                    if ("tt".equals(adsource)) {
                        Constants.TOUTIAO_PORTRAIT_BANNER_STREAM_AD_ID = id;
                    }
                    else if("bd".equals(adsource)) {
                        Constants.BAIDU_PORTRAIT_BANNER_STREAM_AD_ID = id;
                    }
                    else if ("tx".equals(adsource)) {
                        Constants.GDT_PORTRAIT_BANNER_STREAM_AD_ID = id;
                    }
                }
                else if("banner".equals(adSlot)){
                    if ("tt".equals(adsource)) {
                        Constants.TOUTIAO_PORTRAIT_BANNER_AD_ID = id;
                    }
                    else if("bd".equals(adsource)) {
                        Constants.BAIDU_PORTRAIT_BANNER_AD_ID = id;
                    }
                    else if ("tx".equals(adsource)) {
                        Constants.GDT_PORTRAIT_BANNER_AD_ID = id;
                    }
                }
            }
                break;
            case PORTRAIT_VIDEO_LIST_AD:
                {
                    if ("tt".equals(adsource)) {
                        Constants.TOUTIAO_PORTRAIT_VIDEO_LIST_AD_ID = id;
                    }
                    else if("bd".equals(adsource)) {
                        Constants.BD_PORTRAIT_VIDEO_LIST_AD_ID = id;
                    }
                    else if ("tx".equals(adsource)) {
                        Constants.GDT_PORTRAIT_VIDEO_LIST_AD_ID = id;
                    }
                }
            break;
            // "stream_pic" stores the id for any of the three sources and returns. That has the
            // same effect as the break, since no code follows the switch.
            case PORTRAIT_VIDEO_START_AD:
            {
                if("stream_pic".equals(adSlot))
                {
                    if ("tt".equals(adsource)) {
                        Constants.TOUTIAO_PORTRAIT_VIDEO_STREAM_AD_ID = id;
                    }
                    else if("bd".equals(adsource)) {
                        Constants.BAIDU_PORTRAIT_VIDEO_STREAM_AD_ID = id;
                    }
                    else if ("tx".equals(adsource)) {
                        Constants.GDT_PORTRAIT_VIDEO_STREAM_AD_ID = id;
                    }

                    return;
                }
                else {
                    if ("tt".equals(adsource)){
                        if("stream_video".equals(adSlot))
                        {
                            Constants.TOUTIAO_PORTRAIT_NATIVE_VIDEO_AD_ID = id;
                        }
                        else if("loop_stream_pic".equals(adSlot))
                        {
                            Constants.TOUTIAO_PORTRAIT_VIDEO_LOOP_STREAM_AD_ID = id;
                        }
                        else if("tiepian_video".equals(adSlot))
                        {
                            Constants.TOUTIAO_PORTRAIT_TIEPIAN_VIDEO_ID = id;
                        }
                    }
                    else if ("bd".equals(adsource)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            Constants.BAIDU_PORTRAIT_VIDEO_LOOP_STREAM_AD_ID = id;

                        }
                    }
                    else if ("tx".equals(adsource)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            Constants.GDT_PORTRAIT_VIDEO_LOOP_STREAM_AD_ID = id;

                        }
                    }
                }
            }
            break;
            // The slot tests run in a different order from resolveAdId. This does not change the
            // outcome, because at most one test can match a given string and each slot writes the
            // field its reader reads.
            case LONG_VIDEO_START_AD:
            {
                if("stream_pic".equals(adSlot))
                {
                    // These braceless if statements each guard exactly one assignment, so adding a
                    // second statement to a branch requires braces.
                    if ("tt".equals(adsource))
                        Constants.TOUTIAO_LONG_VIDEO_STREAM_AD_ID = id;
                    else if("bd".equals(adsource))
                        Constants.BAIDU_LONG_VIDEO_STREAM_AD_ID = id;
                    else if ("tx".equals(adsource))
                        Constants.GDT_LONG_VIDEO_STREAM_AD_ID = id;
                    return;
                }
                else {
                    if ("tt".equals(adsource)){
                        if("full_video".equals(adSlot))
                        {
                            Constants.TOUTIAO_FULL_SCREEN_VIDEO_AD_ID = id;
                        }
                        else if("reward_video".equals(adSlot))
                        {
                            Constants.TOUTIAO_REWARD_VIDEO_AD_ID = id;
                        }
                        else if("loop_stream_pic".equals(adSlot))
                        {
                            Constants.TOUTIAO_LONG_VIDEO_LOOP_STREAM_AD_ID = id;
                        }
                        else if("stream_video".equals(adSlot))
                        {
                            Constants.TOUTIAO_NATIVE_VIDEO_AD_ID = id;
                        }
                        else if("drawer_video".equals(adSlot))
                        {
                            Constants.TOUTIAO_DRAWER_VIDEO_AD_ID = id;
                        }
                        else if("tiepian_video".equals(adSlot))
                        {
                            Constants.TOUTIAO_TIEPIAN_VIDEO_AD_ID = id;
                        }
                    }
                    else if ("bd".equals(adsource)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            Constants.BAIDU_LONG_VIDEO_LOOP_STREAM_AD_ID = id;

                        }
                    }
                    else if ("tx".equals(adsource)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            Constants.GDT_LONG_VIDEO_LOOP_STREAM_AD_ID = id;

                        }
                    }
                }
            }
            break;
            // As in resolveAdId, "tt" has no "tiepian_video" slot for this unit, so such a call
            // writes nothing.
            case VIDEO_INSERT_AD:
            {
                if("stream_pic".equals(adSlot))
                {
                    if ("tt".equals(adsource))
                    Constants.TOUTIAO_INSERT_VIDEO_STREAM_AD_ID = id;
                    else if("bd".equals(adsource))
                    Constants.BAIDU_INSERT_VIDEO_STREAM_AD_ID = id;
                    else if ("tx".equals(adsource))
                    Constants.GDT_INSERT_VIDEO_STREAM_AD_ID = id;
                return;
                }
                else {
                    if ("tt".equals(adsource)){
                        if("full_video".equals(adSlot))
                        {
                            Constants.TOUTIAO_INSERT_FULL_SCREEN_VIDEO_AD_ID = id;
                        }
                        else if("reward_video".equals(adSlot))
                        {
                            Constants.TOUTIAO_INSERT_REWARD_VIDEO_AD_ID = id;
                        }
                        else if("loop_stream_pic".equals(adSlot))
                        {
                            Constants.TOUTIAO_INSERT_VIDEO_LOOP_STREAM_AD_ID = id;
                        }
                        else if("stream_video".equals(adSlot))
                        {
                            Constants.TOUTIAO_INSERT_NATIVE_VIDEO_AD_ID = id;
                        }
                        else if("drawer_video".equals(adSlot))
                        {
                            Constants.TOUTIAO_INSERT_DRAWER_VIDEO_AD_ID = id;
                        }
                    }
                    else if ("bd".equals(adsource)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            Constants.BAIDU_INSERT_VIDEO_LOOP_STREAM_AD_ID = id;

                        }
                    }
                    else if ("tx".equals(adsource)){
                        if("loop_stream_pic".equals(adSlot))
                        {
                            Constants.GDT_INSERT_VIDEO_LOOP_STREAM_AD_ID = id;

                        }
                    }
                }
            }
            break;
            // The interstitial setters ignore adSlot and write one field per source key.
            case LAUNCH_INTERSTITIAL_AD:{
                if ("tt".equals(adsource)) {
                    Constants.TOUTIAO_LAUNCH_INTERSTITIAL_AD_ID = id;
                }
                else if ("bd".equals(adsource)) {
                    Constants.BAIDU_LAUNCH_INTERSTITIAL_AD_ID = id;
                }
                else if ("tx".equals(adsource)) {
                    Constants.GDT_LAUNCH_INTERSTITIAL_AD_ID = id;
                }
            }
            break;
            case FOREGROUND_INTERSTITIAL_AD:{
                if ("tt".equals(adsource)) {
                    Constants.TOUTIAO_FOREGROUND_INTERSTITIAL_AD_ID = id;
                }
                else if ("bd".equals(adsource)) {
                    Constants.BAIDU_FOREGROUND_INTERSTITIAL_AD_ID = id;
                }
                else if ("tx".equals(adsource)) {
                    Constants.GDT_FOREGROUND_INTERSTITIAL_AD_ID = id;
                }
            }
            break;
            case TAB_INTERSTITIAL_AD:{
                if ("tt".equals(adsource)) {
                    Constants.TOUTIAO_TAB_INTERSTITIAL_AD_ID = id;
                }
                else if ("bd".equals(adsource)) {
                    Constants.BAIDU_TAB_INTERSTITIAL_AD_ID = id;
                }
                else if ("tx".equals(adsource)) {
                    Constants.GDT_TAB_INTERSTITIAL_AD_ID = id;
                }
            }
            break;
            default:
                break;
        }
    }
    /**
     * Reads the same final field that resolveAppId returns for "ks", so the two calls always
     * agree.
     */
    public static String getKsAppId() {
        return Constants.KS_APP_ID;
    }


    /**
     * Holds every id as a public static field. All fields except KS_APP_ID are non-final, so the
     * initializers below are only starting values that setAppId, setAdId or any other code may
     * replace. Several fields start with the same literal, for example TOUTIAO_NATIVE_AD_ID and
     * TOUTIAO_NEWS_STREAM_AD_ID. Each is still a separate field, so replacing one leaves the
     * others unchanged.
     */
    public static class Constants {

        /**
         * Because this field is final, setAppId has no "ks" case and every read returns this
         * initializer.
         */
        public static final String KS_APP_ID = "YOUR_KS_APP_ID";


        /**
         * resolveAppId reads this field and setAppId replaces it under key "tt". The next two
         * fields serve "tx" and "bd" in the same way.
         */
        public static String TOUTIAO_APP_ID = "YOUR_TOUTIAO_APP_ID";

        public static String GDT_APP_ID = "YOUR_GDT_APP_ID";
        public static String BAIDU_APP_ID = "YOUR_BAIDU_APP_ID";

        /**
         * Serve SPLASH_AD and HOT_SPLASH_AD for "tt", "tx" and "bd" respectively.
         */
        public static String TOUTIAO_SPLASH_AD_ID = "810194615";
        public static String GDT_SPLASH_AD_ID = "1040163666847092";
        public static String BAIDU_SPLASH_AD_ID = "6054692";

        public static String TOUTIAO_BANNER_AD_ID = "910194171";
        public static String GDT_BANNER_AD_ID = "9000061666330998";
        public static String BAIDU_BANNER_AD_ID = "6054690";

        /**
         * Read by resolveAdId and written by setAdId for STREAM_AD.
         */
        public static String TOUTIAO_NATIVE_AD_ID = "910194878";
        public static String GDT_NATIVE_AD_ID = "5020495906672673";
        public static String BAIDU_NATIVE_AD_ID = "6054694";

        public static String TOUTIAO_NEWS_STREAM_AD_ID = "910194878";
        public static String GDT_NEWS_STREAM_AD_ID = "5020495906672673";
        public static String BAIDU_NEWS_STREAM_AD_ID = "6088369";

        public static String TOUTIAO_BANNER_STREAM_AD_ID = "910194829";
        public static String GDT_BANNER_STREAM_AD_ID = "1040998986071725";
        public static String BAIDU_BANNER_STREAM_AD_ID = "6088325";

        public static String TOUTIAO_BANNER_LOOP_STREAM_PIC_ID = "910194296";
        public static String GDT_BANNER_LOOP_STREAM_PIC_ID = "4070590906774730";
        public static String BAIDU_BANNER_LOOP_STREAM_PIC_ID = "6678474";

        /**
         * Fields for the BANNER_STREAM_LEFT unit; the next group serves BANNER_STREAM_RIGHT.
         */
        public static String TOUTIAO_BANNER_STREAM_AD_LEFT_ID = "942654482";
        public static String GDT_BANNER_STREAM_AD_LEFT_ID = "9020290936075880";
        public static String BD_BANNER_STREAM_AD_LEFT_ID = "6817211";

        public static String TOUTIAO_BANNER_STREAM_AD_RIGHT_ID = "942654486";
        public static String GDT_BANNER_STREAM_AD_RIGHT_ID = "3000892916370825";
        public static String BD_BANNER_STREAM_AD_RIGHT_ID = "6817212";

        public static String BAIDU_VIDEO_VIDEO_AD = "6587533";

        /**
         * Under LONG_VIDEO_START_AD with "tt", the slots "stream_video", "reward_video",
         * "full_video", "drawer_video" and "tiepian_video" read these five fields in that order.
         */
        public static String TOUTIAO_NATIVE_VIDEO_AD_ID = "910194359";
        public static String TOUTIAO_REWARD_VIDEO_AD_ID = "910194549";
        public static String TOUTIAO_FULL_SCREEN_VIDEO_AD_ID = "910194370";
        public static String TOUTIAO_DRAWER_VIDEO_AD_ID = "";
        public static String TOUTIAO_TIEPIAN_VIDEO_AD_ID = "946007684";

        /**
         * Serve POST_VIDEO_START_AD, which ignores the slot.
         */
        public static String TOUTIAO_POST_VIDEO_START_AD_ID = "944569776";
        public static String GDT_POST_VIDEO_START_AD_ID = "8060993606191770";
        public static String BAIDU_POST_VIDEO_START_AD_ID = "6853304";

        //横屏视频信息流广告
        public static String TOUTIAO_LONG_VIDEO_STREAM_AD_ID = "910194922";
        /**
         * Together with the "tt" field above, these serve the "stream_pic" slot of
         * LONG_VIDEO_START_AD. The three LOOP_STREAM fields that follow serve its
         * "loop_stream_pic" slot.
         */
        public static String GDT_LONG_VIDEO_STREAM_AD_ID = "2000366676145030";
        public static String BAIDU_LONG_VIDEO_STREAM_AD_ID = "6570504";
        public static String TOUTIAO_LONG_VIDEO_LOOP_STREAM_AD_ID = "910194687";
        public static String GDT_LONG_VIDEO_LOOP_STREAM_AD_ID = "1000396956477887";
        public static String BAIDU_LONG_VIDEO_LOOP_STREAM_AD_ID = "7158350";

        //竖屏视频信息流广告
        public static String TOUTIAO_PORTRAIT_VIDEO_STREAM_AD_ID = "910194922";
        /**
         * The portrait stream and loop fields for "tt" and "bd" start with the same literals as
         * the landscape ones but are distinct fields. Storing through PORTRAIT_VIDEO_START_AD
         * therefore leaves LONG_VIDEO_START_AD lookups as they were.
         */
        public static String GDT_PORTRAIT_VIDEO_STREAM_AD_ID = "";
        public static String BAIDU_PORTRAIT_VIDEO_STREAM_AD_ID = "6570504";
        public static String TOUTIAO_PORTRAIT_VIDEO_LOOP_STREAM_AD_ID = "910194687";
        public static String GDT_PORTRAIT_VIDEO_LOOP_STREAM_AD_ID = "";
        public static String BAIDU_PORTRAIT_VIDEO_LOOP_STREAM_AD_ID = "7158350";
        /**
         * Under PORTRAIT_VIDEO_START_AD with "tt", the "stream_video" slot reads this field and
         * "tiepian_video" reads the next.
         */
        public static String TOUTIAO_PORTRAIT_NATIVE_VIDEO_AD_ID = "910194359";
        public static String TOUTIAO_PORTRAIT_TIEPIAN_VIDEO_ID = "946280336";

        /**
         * Serve PORTRAIT_VIDEO_LIST_AD; the "bd" field carries the BD_ prefix.
         */
        public static String TOUTIAO_PORTRAIT_VIDEO_LIST_AD_ID = "946306849";
        public static String GDT_PORTRAIT_VIDEO_LIST_AD_ID = "";
        public static String BD_PORTRAIT_VIDEO_LIST_AD_ID = "";

        //视频横屏 插入广告
        public static String TOUTIAO_INSERT_NATIVE_VIDEO_AD_ID = "910194359";
        /**
         * These VIDEO_INSERT_AD fields for "tt" start equal to their LONG_VIDEO_START_AD
         * counterparts. They are stored apart, so each unit can be reassigned on its own.
         */
        public static String TOUTIAO_INSERT_REWARD_VIDEO_AD_ID = "910194549";
        public static String TOUTIAO_INSERT_FULL_SCREEN_VIDEO_AD_ID = "910194370";
        public static String TOUTIAO_INSERT_DRAWER_VIDEO_AD_ID = "";


        /**
         * Per-source fields for the "stream_pic" and "loop_stream_pic" slots of VIDEO_INSERT_AD.
         */
        public static String GDT_INSERT_VIDEO_STREAM_AD_ID = "2000366676145030";
        public static String TOUTIAO_INSERT_VIDEO_STREAM_AD_ID = "";
        public static String BAIDU_INSERT_VIDEO_STREAM_AD_ID = "6570504";
        public static String TOUTIAO_INSERT_VIDEO_LOOP_STREAM_AD_ID = "";
        public static String GDT_INSERT_VIDEO_LOOP_STREAM_AD_ID = "1000396956477887";
        public static String BAIDU_INSERT_VIDEO_LOOP_STREAM_AD_ID = "7158350";

        /**
         * Serve FOREGROUND_INTERSTITIAL_AD for "tt", "tx" and "bd".
         */
        public static String TOUTIAO_FOREGROUND_INTERSTITIAL_AD_ID = "946289922";
        public static String GDT_FOREGROUND_INTERSTITIAL_AD_ID = "7072006277220117";
        public static String BAIDU_FOREGROUND_INTERSTITIAL_AD_ID = "";

        //欢迎页插屏
        public static String TOUTIAO_LAUNCH_INTERSTITIAL_AD_ID = "946289901";
        /**
         * With the "tt" field above, these serve LAUNCH_INTERSTITIAL_AD.
         */
        public static String GDT_LAUNCH_INTERSTITIAL_AD_ID = "8062007227525145";
        public static String BAIDU_LAUNCH_INTERSTITIAL_AD_ID = "";

        //tab 切换插屏
        public static String TOUTIAO_TAB_INTERSTITIAL_AD_ID = "946289928";
        /**
         * With the "tt" field above, these serve TAB_INTERSTITIAL_AD.
         */
        public static String GDT_TAB_INTERSTITIAL_AD_ID = "5032508287427186";
        public static String BAIDU_TAB_INTERSTITIAL_AD_ID = "";

        /**
         * resolveAdId cannot return this field, since no unit there has a "ks" branch.
         */
        public static String KUAISHOU_LAUNCH_INTERSTITIAL_AD_ID = "5203000036";

        //播放详情页广告 位
        public static String TOUTIAO_PORTRAIT_BANNER_AD_ID = "946304210";
        /**
         * With the "tt" field above, these serve the "banner" slot of PORTRAIT_VIDEO_BANNER_AD.
         */
        public static String GDT_PORTRAIT_BANNER_AD_ID = "8022006348747419";
        public static String BAIDU_PORTRAIT_BANNER_AD_ID = "7587323";

        /**
         * These serve the "loop_stream_pic" slot of PORTRAIT_VIDEO_BANNER_AD.
         */
        public static String TOUTIAO_PORTRAIT_BANNER_STREAM_AD_ID = "946094026";
        public static String GDT_PORTRAIT_BANNER_STREAM_AD_ID = "";
        public static String BAIDU_PORTRAIT_BANNER_STREAM_AD_ID = "";

        /**
         * Each of these strings is a bracketed list of quoted entries. Each entry is a run of
         * pipe-separated fields that begins with a source key from the same set used above. Entry
         * length varies between lists, from three fields here to eight in the _TEST lists further
         * down.
         */
        public static String FOREGROUND_INTERSTITIAL_AD_IDS = "[\n    \"tt|1|946289922\",\n]";
        public static String LAUNCH_INTERSTITIAL_AD_IDS = "[\n    \"tt|1|946289901\",\n]";
        /**
         * A single list may mix source keys; this one holds "ks" and "tx" entries.
         */
        public static String LAUNCH_INTERSTITIAL_AD_IDS_TEST = "[\n    \"ks|1|5203000118|0|B|0\",\n    \"ks|2|5203000037|0|N|80\",\n    \"tx|1|8093343859782223|0|N|50\",\n]";
        public static String LONG_VIDEO_START_LOOP_STREAM_IDS = "[\n    \"tt|1|910194687|1|1\",\n]";
        public static String LONG_VIDEO_START_STREAM_IDS = "[\n    \"tt|1|910194922|1|1\",\n]";
        public static String LONG_VIDEO_START_STREAM_VIDEO_IDS = "[\n    \"tt|1|910194359|1|1\",\n]";
        public static String LONG_VIDEO_START_TIEPIAN_IDS = "[\n    \"tt|1|946007684|1|1\",\n]";
        public static String PORTRAIT_LIST_AD_STREAM_IDS = "[\n    \"tt|1|946306849|1|1\",\n]";
        /**
         * One list may repeat a source key, here four "tt" entries, so an entry cannot be
         * identified by its source key alone.
         */
        public static String PORTRAIT_VIDEO_BANNER_AD_STREAM_IDS = "[\n    \"tt|1|946390555|1|1\",\n    \"tt|2|946390610|1|1\",\n    \"tt|3|946390638|1|1\",\n    \"tt|4|946094026|1|1\",\n]";
        public static String PORTRAIT_VIDEO_START_LOOP_STREAM_IDS = "[\n    \"tt|1|910194687|1|1\",\n]";
        public static String PORTRAIT_VIDEO_START_STREAM_IDS = "[\n    \"tt|1|910194922|1|1\",\n]";
        public static String PORTRAIT_VIDEO_START_STREAM_VIDEO_IDS = "[\n    \"tt|1|910194359|1|1\",\n]";
        /**
         * Field counts can differ within one list: the first three entries have six fields and the
         * last has five.
         */
        public static String PORTRAIT_VIDEO_START_TIEPIAN_IDS = "[\n    \"tt|1|946447610|1|1|1\",\n    \"tx|2|2092715952891116|1|1|1\",\n    \"tt|3|946447660|1|1|1\",\n    \"tt|4|946870402|1|1\",\n]";
        public static String PORTRAIT_VIDEO_START_TIEPIAN_IDS_TEST = "[\n    \"ks|3|5203000045|1|1|0|N|0\",\n    \"ks|1|5203000039|1|3|0|N|80\",\n    \"ks|2|5203000035|1|3|0|N|20\",\n]";
        public static String POST_PLAY_AD_IDS = "[\n    \"bd|1|7158345|1|1\",\n    \"tt|2|944569776|1|1\",\n]";
        public static String TAB_INTERSTITIAL_AD_IDS = "[\n    \"tt|1|946289928\",\n]";
        public static String VIDEO_BANNER_ADV2_LEFT_IDS = "[\n    \"tt|1|946375479|1|1\",\n    \"tx|2|6092905924318326|1|1\",\n    \"tt|3|946375496|1|1\",\n    \"tx|4|2042019045278088|1|1\",\n    \"bd|5|7158348|1|1\",\n]";
        public static String VIDEO_BANNER_ADV2_RIGHT_IDS = "[\n    \"tt|1|946375480|1|1\",\n    \"tx|2|5082506954316347|1|1\",\n    \"tt|3|946375499|1|1\",\n    \"tx|4|7072114085977120|1|1\",\n    \"bd|5|7158346|1|1\",\n]";
        public static String VIDEO_INSERT_LOOP_STREAM_IDS = "[\n    \"tt|1|910194687|1|1\",\n]";
        public static String VIDEO_INSERT_STREAM_IDS = "[\n    \"tt|1|910194922|0|1\",\n]";
        public static String VIDEO_INSERT_STREAM_VIDEO_IDS = "[\n    \"tt|1|910194359|0|1\",\n]";
        public static String VIDEO_INSERT_TIEPIAN_IDS = "[\n    \"tt|1|946655472|0|1\",\n]";
        public static String VIDEO_LIST_AD_STREAM_IDS = "[\n    \"tt|2|910194878|1|1\",\n    \"bd|3|6570478|1|1\",\n]";
        /**
         * Not every last field is a whole number; the first entry here ends in 0.2.
         */
        public static String VIDEO_LIST_AD_STREAM_IDS_TEST = "[\n    \"ks|1|5203000119|1|3|0|B|0.2\",\n    \"tt|1|949311278|1|3|0|B|1\",\n    \"ks|1|5203000039|1|3|0|N|1\",\n    \"tx|2|5003941960431918|1|3|0|N|1\",\n    \"tt|3|910194878|1|3|0|N|0\",\n]";
    }

}
