/*
 * Decides how to send the user to an app update: first it tries to open a device app store on the
 * app's detail page, and only if no store opens does it offer a direct APK download.
 * promptUpdateIfBlocked calls openMarketDetail through isBrandBlocked, then falls back to
 * showDownloadDialog. openMarketDetail picks a store by walking a fixed chain of brand keys, each
 * paired with that store's package being installed, and the first match wins. showDownloadDialog
 * asks for confirmation on mobile data before starting DownloadAppTask, and starts it straight
 * away otherwise.
 */
package com.melnodex.oldboy.advert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.download.downfile.DownloadAppTask;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The constants are store package names, used both to test whether a store is installed and to pin
 * the market intent to that store.
 */
public class AppMarketHelper {
    // 手机主流品牌包名相关（不全）：
    // OPPO：com.oppo.market
    private static final String OPPO_MARKET_PKG = "com.oppo.market";
    // vivo：com.bbk.appstore
    private static final String BBK_APPSTORE_PKG = "com.bbk.appstore";
    // 华为：com.huawei.appmarket
    private static final String HUAWEI_MARKET_PKG = "com.huawei.appmarket";
    // 联想：com.lenovo.leos.appstore
    private static final String LENOVO_APPSTORE_PKG = "com.lenovo.leos.appstore";
    // 小米：com.xiaomi.market
    private static final String XIAOMI_MARKET_PKG = "com.xiaomi.market";
    // 魅族：com.meizu.mstore
    private static final String MEIZU_STORE_PKG = "com.meizu.mstore";
    // 百度：com.baidu.appsearch
    private static final String BAIDU_APPSEARCH_PKG = "com.baidu.appsearch";
    // 应用宝：com.tencent.android.qqdownloader
    private static final String QQ_DOWNLOADER_PKG = "com.tencent.android.qqdownloader";
    // 360手机助手：com.qihoo.appstore
    private static final String QIHOO_APPSTORE_PKG = "com.qihoo.appstore";
    // 三星应用商店：com.sec.android.app.samsungapps
    private static final String SAMSUNG_APPS_PKG = "com.sec.android.app.samsungapps";
    // 金立应用商店：com.gionee.aora.market
    private static final String GIONEE_MARKET_PKG = "com.gionee.aora.market";
    // 搜狗手机助手：com.sogou.appmall
    private static final String SOGOU_APPMALL_PKG = "com.sogou.appmall";
    // PP助手：com.pp.assistant
    private static final String PP_ASSISTANT_PKG = "com.pp.assistant";
    // 安智应用商店：cn.goapk.market
    private static final String GOAPK_MARKET_PKG = "cn.goapk.market";
    // 豌豆夹：com.wandoujia.phoenix2
    private static final String WANDOUJIA_PKG = "com.wandoujia.phoenix2";
    // 乐视应用商店：com.letv.app.appstore
    private static final String LETV_APPSTORE_PKG = "com.letv.app.appstore";
    // 酷派应用商店：com.yulong.android.coolmart
    private static final String YULONG_COOLMART_PKG = "com.yulong.android.coolmart";
    // 应用汇：com.yingyonghui.market
    private static final String YINGYONGHUI_MARKET_PKG = "com.yingyonghui.market";
    // 机锋：com.mappn.gfan
    private static final String GFAN_PKG = "com.mappn.gfan";

    /**
     * 优先打开应用市场更新，否则弹出下载
     *
     * @return true:已打开应用市场或已发起下载, false:没有可下载的内容
     */
    public static boolean shouldPromptUpdate(String androidMarket, String downloadName, String downloadUrl) {
        // A store branch can only match if its key is in this list, so here the qq, baidu, qh360
        // and later branches match only through substrings.
        return promptUpdateIfBlocked(androidMarket, downloadName, downloadUrl,
                "oppo|vivo|huawei|xiaomi|lenovo|letv|jinli|meizu|gdt");
    }

    public static boolean promptUpdateIfBlocked(String androidMarket, String downloadName, String downloadUrl,
                                                String blockBrand) {
        // A store that opens ends the flow, and no download dialog appears.
        if (isBrandBlocked(androidMarket, blockBrand)) {
            return true;
        }
        if (!TextUtils.isEmpty(downloadName)) {
            // androidMarket, the app id put into the market URI, is also passed as the package for
            // the download task.
            showDownloadDialog(MainActivity.Instance, downloadName, androidMarket, downloadUrl, "push_update");
            // This returns true once the dialog path is entered, even when showDownloadDialog
            // returns early on a null activity.
            return true;
        }
        // Reached only when no store opened and downloadName is null or empty.
        return false;
    }

    public static boolean isBrandBlocked(String androidMarket, String blockBrand) {
        // The empty analytics event means this path never sends a statistics event.
        return openMarketDetail(androidMarket, blockBrand, "");
    }

    /**
     * 打开市场品牌
     *
     * @return true:已打开对应的应用市场, false：未打开应用市场
     */
    public static boolean openMarketDetail(String packageName, String blockBrand, String analyticsEvent) {
        try {
            // A null or empty block list opens nothing, even on a device whose brand is "xiaomi".
            if (StringUtils.isEmpty(blockBrand)) {
                return false;
            }
            boolean openMarket = false;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            Map<String, String> params = new HashMap<>();

            // Only the "xiaomi" branches look at the device brand; every other branch checks only
            // whether its key is a substring of blockBrand and whether its store is installed,
            // tested in the order written.
            String brand = Build.BRAND;
            // 若是指定的部分手机品牌，则手机应该下载对应品牌的应用市场
            if ("xiaomi".equalsIgnoreCase(brand) && CommonUtils.isPackageInstalled(XIAOMI_MARKET_PKG)) {
                params.put("market", "xiaomi");
                intent.setPackage(XIAOMI_MARKET_PKG);
                openMarket = true;
            } else if ("xiaomi".equalsIgnoreCase(brand) && !CommonUtils.isPackageInstalled(XIAOMI_MARKET_PKG)) {
                // On a "xiaomi" device without that store, the chain ends here: no other store is
                // tried, and the method returns false.
                params.put("market", "xiaomi_failed");
            } else if (blockBrand != null && blockBrand.contains("oppo") && CommonUtils.isPackageInstalled
                    (OPPO_MARKET_PKG)) {
                // OPPO
                params.put("market", "oppo");
                intent.setPackage(OPPO_MARKET_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("vivo") &&
                    CommonUtils.isPackageInstalled(BBK_APPSTORE_PKG)) {
                // vivo
                params.put("market", "vivo");
                intent.setPackage(BBK_APPSTORE_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("huawei")
                    && CommonUtils.isPackageInstalled(HUAWEI_MARKET_PKG)) {
                // 华为
                params.put("market", "huawei");
                intent.setPackage(HUAWEI_MARKET_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("xiaomi") &&
                    CommonUtils.isPackageInstalled(XIAOMI_MARKET_PKG)) {
                // 小米
                params.put("market", "xiaomi");
                // This branch is only reached on devices whose brand is not "xiaomi", when the
                // block list contains "xiaomi".
                intent.setPackage(XIAOMI_MARKET_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("lenovo") &&
                    CommonUtils.isPackageInstalled(LENOVO_APPSTORE_PKG)) {
                // 联想
                params.put("market", "lenovo");
                intent.setPackage(LENOVO_APPSTORE_PKG);
                openMarket = true;
            } else if(blockBrand != null && blockBrand.contains("letv") && CommonUtils.isPackageInstalled(
                    LETV_APPSTORE_PKG)) {
                // 乐视
                params.put("market", "letv");
                intent.setPackage(LETV_APPSTORE_PKG);
                openMarket = true;
            }
            else if (blockBrand != null && blockBrand.contains("jinli")
                    && CommonUtils.isPackageInstalled(GIONEE_MARKET_PKG)) {
                // 金立
                params.put("market", "jinli");
                intent.setPackage(GIONEE_MARKET_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("meizu") &&
                    CommonUtils.isPackageInstalled(MEIZU_STORE_PKG)) {
                // 魅族
                params.put("market", "meizu");
                intent.setPackage(MEIZU_STORE_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("qq") &&
                    CommonUtils.isPackageInstalled(QQ_DOWNLOADER_PKG)) {
                // 应用宝
                params.put("market", "qq");
                intent.setPackage(QQ_DOWNLOADER_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("baidu") &&
                    CommonUtils.isPackageInstalled(BAIDU_APPSEARCH_PKG)) {
                // 百度
                params.put("market", "baidu");
                intent.setPackage(BAIDU_APPSEARCH_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("qh360") &&
                    CommonUtils.isPackageInstalled(QIHOO_APPSTORE_PKG)) {
                // 360
                params.put("market", "qh360");
                intent.setPackage(QIHOO_APPSTORE_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("wdj") &&
                    CommonUtils.isPackageInstalled(WANDOUJIA_PKG)) {
                // 豌豆荚
                params.put("market", "wdj");
                intent.setPackage(WANDOUJIA_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("pp") &&
                    CommonUtils.isPackageInstalled(PP_ASSISTANT_PKG)) {
                // PP助手
                params.put("market", "pp");
                // contains is a substring test, so a list holding "oppo" also satisfies this "pp"
                // check whenever the earlier branches did not match.
                intent.setPackage(PP_ASSISTANT_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("anzhi") &&
                    CommonUtils.isPackageInstalled(GOAPK_MARKET_PKG)) {
                // 安智应用商店
                params.put("market", "anzhi");
                intent.setPackage(GOAPK_MARKET_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("samsung") &&
                    CommonUtils.isPackageInstalled(SAMSUNG_APPS_PKG)) {
                // 三星
                params.put("market", "samsung");
                intent.setPackage(SAMSUNG_APPS_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("sougou") &&
                    CommonUtils.isPackageInstalled(SOGOU_APPMALL_PKG)) {
                // 搜狗
                params.put("market", "sougou");
                intent.setPackage(SOGOU_APPMALL_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("kupai") &&
                    CommonUtils.isPackageInstalled(YULONG_COOLMART_PKG)) {
                // 酷派
                params.put("market", "kupai");
                intent.setPackage(YULONG_COOLMART_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("yyh") &&
                    CommonUtils.isPackageInstalled(YINGYONGHUI_MARKET_PKG)) {
                // 应用汇
                params.put("market", "yyh");
                intent.setPackage(YINGYONGHUI_MARKET_PKG);
                openMarket = true;
            } else if (blockBrand != null && blockBrand.contains("jifeng") &&
                    CommonUtils.isPackageInstalled(GFAN_PKG)) {
                // 机锋
                params.put("market", "jifeng");
                intent.setPackage(GFAN_PKG);
                openMarket = true;
            } else {
                // 其他未知手机品牌
                params.put("market", "others");
                Map<String, String> otherBrandMap = new HashMap<String, String>();
                otherBrandMap.put("brand", brand);
            }
            // openMarket is set only by a branch that found its store installed and pinned the
            // intent to that store's package.
            if (openMarket) {
                // FLAG_ACTIVITY_NEW_TASK, set above, starts the store in its own task.
                MainActivity.getInstance().startActivity(intent);
                // 发送行为统计
                if (!TextUtils.isEmpty(analyticsEvent)) {
                    // The event value is the market key recorded by the chosen branch, for example
                    // "oppo".
                    AnalyticsManager.Ins_Analytics.sendEvent(analyticsEvent, params.get("market"));
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any exception here, such as no activity resolving the intent, is printed and the
            // method returns false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 显示下载提示对话框
     */
    public static void showDownloadDialog(final Activity activity, final String name, final String pkg,
                                          final String surl, final String eventId) {
        // With no activity, nothing is shown, downloaded or logged.
        if (activity == null) {
            return;
        }
        // On mobile data the download waits for the user to confirm; on any other connection it
        // starts at once.
        if (NetworkUtils.isMobileNetwork()) {
            // 使用流量时弹出提示，否则直接下载
            AlertDialog msgDlg = new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("正在使用流量下载，要继续吗？")
                    .setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    })
                    .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The "self_down" event is sent only when the download actually
                            // starts; "暂不下载" sends nothing.
                            AnalyticsManager.Ins_Analytics.sendEvent(eventId, "self_down");
                            new DownloadAppTask(activity, surl, pkg, name).execute();
                        }
                    }).show();
            // This is set after show(). It only stops taps outside the dialog from dismissing it;
            // the back key can still cancel.
            msgDlg.setCanceledOnTouchOutside(false);
        } else {
            AnalyticsManager.Ins_Analytics.sendEvent(eventId, "self_down");
            // The eventId and the "self_down" value match the confirmed path, so the statistics do
            // not depend on network type.
            new DownloadAppTask(activity, surl, pkg, name).execute();
        }
    }
}
