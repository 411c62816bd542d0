/*
 * Holds one content-report event: the base ReportAction fields plus content fields for tubes,
 * hotspots, news, paging and playback. The constructors that take an AdTemplate also keep its
 * CtAdTemplate form in mAdTemplate. fillTemplateInfo copies content details from the template
 * according to realShowType. It also resolves the entry package and the refer package by looking
 * up urlPackage identities in ScenePackageManager. afterParseJson and afterToJson map seven fields
 * to JSON keys, and four of those use -1 to mean absent, which keeps the key out of the output.
 */
package com.kwad.components.ct.report;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ksad.json.annotation.KsJson;
import com.kwad.components.ct.response.kwai.AdTemplateHelper;
import com.kwad.components.ct.response.kwai.NewsInfoHelper;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.components.ct.response.model.CtPhotoInfo;
import com.kwad.components.ct.response.model.PreloadData;
import com.kwad.components.ct.response.model.hotspot.HotspotInfo;
import com.kwad.components.ct.response.model.hotspot.NewsInfo;
import com.kwad.components.ct.response.model.tube.TubeEpisode;
import com.kwad.components.ct.response.model.tube.TubeInfo;
import com.kwad.sdk.core.report.ReportAction;
import com.kwad.sdk.core.response.helper.PhotoInfoHelper;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.scene.EntryPackage;
import com.kwad.sdk.core.scene.ScenePackageManager;
import com.kwad.sdk.core.scene.URLPackage;
import com.kwad.sdk.utils.CropPicker;

import org.json.JSONArray;
import org.json.JSONObject;

@KsJson
public class CtReportInfo extends ReportAction {
    /**
     * Stays -1 unless a caller sets it; CtReporter sets 1 for ADX-sourced templates and for action
     * 130.
     */
    public int adxFlag = -1;
    public int autoReplayTimes;
    public String coverUrl;
    public String entryId;
    public String episodeName;
    public String hotspotName;
    public long trendId;
    public long tubeId;
    public String tubeName;
    public int floorIndex;
    /**
     * -1 means unset: afterToJson writes the reportType key only for other values, and
     * afterParseJson falls back to -1 when the key is missing.
     */
    public int reportType = -1;
    public double progressRatio;
    public long position;
    public String pageUrl;
    public String pageTag;
    /**
     * 0 means no switch report; CtReporter's switch reports set 1 for on and 2 for off.
     */
    public int switchState = 0;
    public int pageType = 0;
    /**
     * -1 means unset and is left out of the JSON by afterToJson; the play and page reports in
     * CtReporter overwrite it with the caller's value.
     */
    public int playerControlledType = -1;
    public long playDuration;
    public long totalDuration;
    /**
     * Serialized under the key "adHorizontalFeedType", not under its field name.
     */
    public int horizontalFeedType;
    public long stayDuration;
    public int closeType;
    public int newsKind;
    public int newsStatus;
    public String newsTitle;
    public int newsType;
    public int pageIndex;
    public int extraInt;
    /**
     * 1 when the template's preload data is marked as preloaded, otherwise 0; filled only for
     * realShowType 1.
     */
    public int preloadType;
    public String recoExt;
    /**
     * -1 means no related photo; only the related-content reports in CtReporter fill this and
     * relatedSourceType, and afterToJson omits each key while it is -1.
     */
    public long relatedPhotoId = -1;
    public long relatedSourceType = -1;
    public int showCount;
    public int blockIndex = 0;
    public long blockStart;
    public int scrollDirection;
    public int sequenceId;
    public long firstTime;
    public long lastTime;
    public String keyword;
    public String keywordText;
    public int loadCount = 0;
    public int loadingType;

    public int videoPlayMode;
    public long playedTime;
    public String tabName;
    public String itemText;
    public JSONArray itemList;
    @Nullable
    public transient CtAdTemplate mAdTemplate;
    public int sourceType;
    public int extraFlag;
    public int extraCount;

    /**
     * Used for scene-level events that carry no template, so mAdTemplate stays null.
     */
    public CtReportInfo(long actionType) {
        super(actionType);
    }

    public CtReportInfo(long actionType, @NonNull AdTemplate adTemplate) {
        super(actionType, adTemplate);
        // The base constructor receives the original template, and this field holds the converted
        // CtAdTemplate for content-specific access.
        this.mAdTemplate = AdTemplateHelper.toCtAdTemplate(adTemplate);
    }

    public CtReportInfo(long actionType, @NonNull AdTemplate adTemplate, String extra) {
        super(actionType, adTemplate, extra);
        this.mAdTemplate = AdTemplateHelper.toCtAdTemplate(adTemplate);
    }

    @Override // com.kwad.sdk.core.report.ReportAction
    public final void fillTemplateInfo(@Nullable final AdTemplate adTemplate) {
        super.fillTemplateInfo(adTemplate);
        if (adTemplate != null) {
            CtAdTemplate ctAdTemplate = AdTemplateHelper.toCtAdTemplate(adTemplate);
            if (ctAdTemplate != null) {
                // realShowType 1 takes photo, author, tube, hotspot and preload details; 5 takes
                // only the news kind; any other value fills none of these.
                if (this.realShowType == 1) {
                    this.photoReportValue = PhotoInfoHelper.getReportValue(ctAdTemplate.photoInfo);
                    CtPhotoInfo ctPhotoInfo = ctAdTemplate.photoInfo;
                    this.authorId = ctPhotoInfo.authorInfo.authorId;
                    this.recoExt = ctPhotoInfo.baseInfo.recoExt;
                    TubeEpisode tubeEpisode = ctPhotoInfo.tubeEpisode;
                    TubeInfo tubeInfo = tubeEpisode.tubeInfo;
                    this.tubeName = tubeInfo.name;
                    this.tubeId = tubeInfo.tubeId;
                    this.episodeName = tubeEpisode.episodeName;
                    HotspotInfo hotspotInfo = ctPhotoInfo.mHotspotInfo;
                    this.trendId = hotspotInfo.trendId;
                    this.hotspotName = hotspotInfo.name;
                    PreloadData preloadData = ctAdTemplate.mPreloadData;
                    // Nested ternary: a null preloadData gives 0, otherwise isPreload gives 1 and
                    // not-preloaded gives 0.
                    this.preloadType = preloadData != null ? preloadData.isPreload ? 1 : 0 : 0;
                } else if (this.realShowType == 5) {
                    NewsInfo newsInfo = ctAdTemplate.newsInfo;
                    // Checks run in the order first, third, second, so a news info matching
                    // several kinds gets the first match: 1, then 3, then 2, with 0 when none
                    // match.
                    this.newsKind = NewsInfoHelper.isFirstNewsKind(newsInfo) ? 1 : NewsInfoHelper.isThirdNewsKind(newsInfo) ? 3 : NewsInfoHelper.isSecondNewsKind(newsInfo) ? 2 : 0;
                }
            }
            if (this.urlPackage != null) {
                ScenePackageManager manager = ScenePackageManager.getInstance();
                String identity = this.urlPackage.identity;
                EntryPackage entryPackage;
                // Without an identity the chain cannot be followed, so the manager's fallback
                // entry package is used.
                if (!TextUtils.isEmpty(identity)) {
                    URLPackage linked = manager.urlPackageMap.get(identity);
                    int size = manager.urlPackageMap.size();
                    int steps = 0;
                    // follow the linked packages until an entry package is reached, at most size steps
                    while (linked != null && !(linked instanceof EntryPackage) && steps < size) {
                        String linkedIdentity = linked.identity;
                        if (TextUtils.isEmpty(linkedIdentity)) {
                            break;
                        }
                        linked = manager.urlPackageMap.get(linkedIdentity);
                        steps++;
                    }
                    // A chain that ends on a missing package, an empty identity or the step limit
                    // falls back to fallbackEntryPackage.
                    entryPackage = linked instanceof EntryPackage ? (EntryPackage) linked : manager.fallbackEntryPackage;
                } else {
                    entryPackage = manager.fallbackEntryPackage;
                }
                this.entryPageSource = entryPackage.entryPageSource;
                this.entryId = entryPackage.entryId;
                ScenePackageManager referManager = ScenePackageManager.getInstance();
                String packageIdentity = this.urlPackage.identity;
                URLPackage referPackage = null;
                if (!TextUtils.isEmpty(packageIdentity)) {
                    // The refer package is the package found directly under urlPackage's identity,
                    // without following the chain.
                    referPackage = referManager.urlPackageMap.get(packageIdentity);
                }
                // An EntryPackage cannot serve as a refer package, so that case and a missing
                // package both use fallbackUrlPackage.
                if (referPackage == null || referPackage instanceof EntryPackage) {
                    referPackage = referManager.fallbackUrlPackage;
                }
                this.referUrlPackage = referPackage;
            }
        }
    }

    @Override // com.kwad.sdk.core.report.ReportAction
    public void afterParseJson(@Nullable JSONObject jSONObject) {
        super.afterParseJson(jSONObject);
        if (jSONObject != null) {
            // Missing keys give 0, except the four read with -1 defaults. A missing reportType
            // therefore parses to -1 and is left out by afterToJson.
            this.horizontalFeedType = jSONObject.optInt("adHorizontalFeedType");
            this.videoPlayMode = jSONObject.optInt("videoPlayMode");
            this.autoReplayTimes = jSONObject.optInt("autoReplayTimes");
            this.playerControlledType = jSONObject.optInt("playerControlledType", -1);
            this.reportType = jSONObject.optInt("reportType", -1);
            this.relatedPhotoId = jSONObject.optLong("relatedFromPhotoId", -1);
            this.relatedSourceType = jSONObject.optLong("relatedContentSourceType", -1);
        }
    }

    @Override // com.kwad.sdk.core.report.ReportAction
    public void afterToJson(JSONObject jSONObject) {
        super.afterToJson(jSONObject);
        if (jSONObject != null) {
            int controlledType = this.playerControlledType;
            if (controlledType != -1) {
                CropPicker.putValue(jSONObject, "playerControlledType", controlledType);
            }
            int type = this.reportType;
            if (type != -1) {
                CropPicker.putValue(jSONObject, "reportType", type);
            }
            long photoId = this.relatedPhotoId;
            if (photoId != -1) {
                CropPicker.putValue(jSONObject, "relatedFromPhotoId", photoId);
            }
            long sourceTypeValue = this.relatedSourceType;
            if (sourceTypeValue != -1) {
                CropPicker.putValue(jSONObject, "relatedContentSourceType", sourceTypeValue);
            }
            CropPicker.putValue(jSONObject, "adHorizontalFeedType", this.horizontalFeedType);
            CropPicker.putValue(jSONObject, "videoPlayMode", this.videoPlayMode);
            CropPicker.putValue(jSONObject, "autoReplayTimes", this.autoReplayTimes);
        }
    }

    @Override // com.kwad.sdk.core.report.ReportAction
    public final ReportAction build() {
        super.build();
        return this;
    }
}
