/*
 * Builds CtReportInfo events, each tagged with a numeric action type, fills the event-specific
 * fields and passes them to ReportManager. Template-bound events go through createReport, which
 * converts the template in the CtReportInfo constructor. Scene-level events go through
 * createSceneReport, which carries no template, so those methods set scene themselves. Several
 * methods keep a boolean flag on the CtAdTemplate or HotspotInfo and send their event only on the
 * first call for that object. The singleton exists for the BaseReporter overrides at the end,
 * which route the base class's action creation through the same factories.
 */
package com.kwad.components.ct.report;

import android.support.annotation.NonNull;

import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.components.ct.response.model.hotspot.HotspotInfo;
import com.kwad.components.ct.response.model.kwai.EntryTemplateGroup;
import com.kwad.sdk.core.report.ReportAction;
import com.kwad.sdk.core.report.ReportManager;
import com.kwad.sdk.core.response.helper.ContentInfoHelper;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.api.SceneImpl;
import com.kwad.sdk.utils.CropPicker;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CtReporter extends com.kwad.components.core.report.BaseReporter {
    /**
     * Private, so the only instance is the one held by SingletonHolder.
     */
    private CtReporter() {
    }

    public static CtReporter getInstance() {
        // The holder class is initialized on first access, so the JVM creates the instance lazily
        // and exactly once, without explicit locking.
        return SingletonHolder.instance;
    }

    public static void reportCoverShow(@NonNull CtAdTemplate ctAdTemplate, String coverUrl) {
        // Action 7, with the shown cover's URL attached.
        CtReportInfo reportInfo = createReport(7, ctAdTemplate);
        reportInfo.coverUrl = coverUrl;
        ReportManager.report(reportInfo);
    }

    public static void reportSceneEvent46(@NonNull SceneImpl sceneImpl, int floorIndex) {
        // Scene-level reports have no template to take a scene from, so the caller's SceneImpl is
        // assigned explicitly.
        CtReportInfo ctReportInfo = createSceneReport(46L);
        ctReportInfo.scene = sceneImpl;
        ctReportInfo.floorIndex = floorIndex;
        ReportManager.report(ctReportInfo);
    }

    public static void reportPlayEnd(SceneImpl sceneImpl, @NonNull CtAdTemplate ctAdTemplate, long playEndTime, int blockIndex, long blockStart, long blockDuration, int playEndState, int scrollDirection) {
        // Action 4 is sent through reportWithFlag with true, as are reportPlayStart and
        // reportEvent130, while most other methods use report. Here prepare() runs before the play
        // fields are assigned, whereas reportEvent6 and reportPageParams call it after setting
        // their fields; keep each order as it stands when editing.
        CtReportInfo reportInfo = createReport(4, ctAdTemplate);
        reportInfo.prepare();
        reportInfo.scene = sceneImpl;
        reportInfo.playEndTime = playEndTime;
        reportInfo.blockIndex = blockIndex;
        reportInfo.blockStart = blockStart;
        reportInfo.blockDuration = blockDuration;
        reportInfo.playEndState = playEndState;
        reportInfo.scrollDirection = scrollDirection;
        ReportManager.reportWithFlag(reportInfo, true);
    }

    public static void reportScenePageTag(SceneImpl sceneImpl, String pageTag) {
        CtReportInfo ctReportInfo = createSceneReport(125L);
        ctReportInfo.scene = sceneImpl;
        ctReportInfo.pageTag = pageTag;
        ReportManager.report(ctReportInfo);
    }

    public static void reportKeyword26(String keyword) {
        CtReportInfo ctReportInfo = createSceneReport(26L);
        ctReportInfo.keyword = keyword;
        ReportManager.report(ctReportInfo);
    }

    public static void reportKeywordText87(String keywordText) {
        CtReportInfo ctReportInfo = createSceneReport(87L);
        ctReportInfo.keywordText = keywordText;
        ReportManager.report(ctReportInfo);
    }

    public static void reportCount21(@NonNull CtAdTemplate ctAdTemplate, int showCount) {
        // The caller supplies showCount; reportCount21Default sends the same action 21 with
        // showCount fixed at 1.
        CtReportInfo reportInfo = createReport(21, ctAdTemplate);
        reportInfo.showCount = showCount;
        ReportManager.report(reportInfo);
    }

    public static void reportEvent10011(@NonNull CtAdTemplate ctAdTemplate, int horizontalFeedType, int playerControlledType) {
        CtReportInfo reportInfo = createReport(10011, ctAdTemplate);
        // Overwrites the -1 default, so playerControlledType is written to the JSON unless the
        // caller passes -1.
        reportInfo.playerControlledType = playerControlledType;
        reportInfo.horizontalFeedType = horizontalFeedType;
        ReportManager.report(reportInfo);
    }

    public static void reportContentPvWithEntry(@NonNull CtAdTemplate ctAdTemplate, String entryId) {
        // Shares the mContentPvReported flag with reportContentPvOnce and reportContentPv, so only
        // the first of the three called for a template sends action 20. For example,
        // reportContentPv followed by reportContentPvWithEntry on the same template sends one
        // event. The flag is set before reporting, so the template is marked even if the report
        // call fails.
        if (!ctAdTemplate.mContentPvReported) {
            ctAdTemplate.mContentPvReported = true;
            CtReportInfo reportInfo = createReport(20, ctAdTemplate);
            reportInfo.entryId = entryId;
            ReportManager.report(reportInfo);
        }
    }

    public static void reportSwitch10(@NonNull CtAdTemplate ctAdTemplate, boolean on) {
        CtReportInfo reportInfo = createReport(10, ctAdTemplate);
        // Maps on to 1 and off to 2, so the field's default of 0 is never sent by this report;
        // reportSwitch86 uses the same mapping for action 86.
        reportInfo.switchState = on ? 1 : 2;
        ReportManager.report(reportInfo);
    }

    public static void reportContentPvOnce(@NonNull CtAdTemplate ctAdTemplate) {
        if (!ctAdTemplate.mContentPvReported) {
            ctAdTemplate.mContentPvReported = true;
            ReportManager.report(createReport(20, ctAdTemplate));
        }
    }

    public static void reportContentPv(@NonNull CtAdTemplate ctAdTemplate, int horizontalFeedType) {
        if (!ctAdTemplate.mContentPvReported) {
            ctAdTemplate.mContentPvReported = true;
            CtReportInfo reportInfo = createReport(20, ctAdTemplate);
            reportInfo.horizontalFeedType = horizontalFeedType;
            ReportManager.report(reportInfo);
        }
    }

    public static void reportEvent13(@NonNull CtAdTemplate ctAdTemplate) {
        // Template-only event: the report carries what the CtReportInfo constructor and
        // fillTemplateInfo provide, with no extra fields.
        ReportManager.report(createReport(13, ctAdTemplate));
    }

    public static void reportHotspotClick45(@NonNull SceneImpl sceneImpl, HotspotInfo hotspotInfo) {
        // A click sends action 45 on every call, while reportHotspotImpression sends action 44
        // once per HotspotInfo.
        CtReportInfo ctReportInfo = createSceneReport(45L);
        ctReportInfo.scene = sceneImpl;
        ctReportInfo.trendId = hotspotInfo.trendId;
        ctReportInfo.hotspotName = hotspotInfo.name;
        ReportManager.report(ctReportInfo);
    }

    public static void reportSceneCount52(@NonNull SceneImpl sceneImpl, int count) {
        ReportAction action = createSceneReport(52L);
        action.scene = sceneImpl;
        // count is a ReportAction field, so the result is kept as the base type.
        action.count = count;
        ReportManager.report(action);
    }

    public static void reportCount21Default(@NonNull CtAdTemplate ctAdTemplate, int horizontalFeedType) {
        CtReportInfo reportInfo = createReport(21, ctAdTemplate);
        reportInfo.showCount = 1;
        reportInfo.horizontalFeedType = horizontalFeedType;
        ReportManager.report(reportInfo);
    }

    public static void reportEvent3(@NonNull CtAdTemplate ctAdTemplate, int pageIndex, int extraInt) {
        CtReportInfo reportInfo = createReport(3, ctAdTemplate);
        reportInfo.pageIndex = pageIndex;
        reportInfo.extraInt = extraInt;
        ReportManager.report(reportInfo);
    }

    public static void reportRelatedSuggest78(@NonNull CtAdTemplate ctAdTemplate, @NonNull CtAdTemplate relatedTemplate) {
        CtReportInfo reportInfo = createReport(78, ctAdTemplate);
        // Both related values come from the second template and replace the -1 sentinels, so
        // afterToJson writes relatedFromPhotoId and relatedContentSourceType for this action 78.
        reportInfo.relatedPhotoId = ContentInfoHelper.getPhotoId(relatedTemplate);
        reportInfo.relatedSourceType = ContentInfoHelper.getContentSourceType(relatedTemplate);
        ReportManager.report(reportInfo);
    }

    public static void reportEventFlag(@NonNull CtAdTemplate ctAdTemplate, boolean flag) {
        // true sends action 113 and false sends action 114.
        ReportManager.report(createReport(flag ? 113L : 114L, ctAdTemplate));
    }

    public static void reportEntryPage106(@NonNull EntryTemplateGroup entryTemplateGroup) {
        CtReportInfo ctReportInfo = createSceneReport(106L);
        ctReportInfo.entryId = entryTemplateGroup.entryId;
        List<CtAdTemplate> list = entryTemplateGroup.templateList;
        // The scene is taken from the first template's mAdScene; a null or empty list leaves scene
        // unset, and the report is still sent.
        if (list != null && list.size() > 0) {
            ctReportInfo.scene = entryTemplateGroup.templateList.get(0).mAdScene;
        }
        ReportManager.report(ctReportInfo);
    }

    public static void reportCloseType30(@NonNull CtAdTemplate ctAdTemplate, int closeType) {
        CtReportInfo reportInfo = createReport(30, ctAdTemplate);
        // pageType is fixed at 5 for this close report; reportEvent110 sends closeType without
        // touching pageType.
        reportInfo.pageType = 5;
        reportInfo.closeType = closeType;
        ReportManager.report(reportInfo);
    }

    public static void reportHotspotImpression(@NonNull SceneImpl sceneImpl, HotspotInfo hotspotInfo) {
        // mHotPhotoImpressionReported is set before reporting, so only the first impression for a
        // HotspotInfo sends action 44.
        if (!hotspotInfo.mHotPhotoImpressionReported) {
            hotspotInfo.mHotPhotoImpressionReported = true;
            CtReportInfo ctReportInfo = createSceneReport(44L);
            ctReportInfo.scene = sceneImpl;
            ctReportInfo.trendId = hotspotInfo.trendId;
            ctReportInfo.hotspotName = hotspotInfo.name;
            ReportManager.report(ctReportInfo);
        }
    }

    public static void reportSwitch86(@NonNull CtAdTemplate ctAdTemplate, boolean on) {
        CtReportInfo reportInfo = createReport(86, ctAdTemplate);
        reportInfo.switchState = on ? 1 : 2;
        ReportManager.report(reportInfo);
    }

    public static void reportRelatedContentPv(@NonNull CtAdTemplate ctAdTemplate, @NonNull CtAdTemplate relatedTemplate) {
        // Uses its own flag, mRelatedContentPvReported, so this action 77 is sent at most once per
        // template, independently of the content PV flag.
        if (!ctAdTemplate.mRelatedContentPvReported) {
            ctAdTemplate.mRelatedContentPvReported = true;
            CtReportInfo reportInfo = createReport(77, ctAdTemplate);
            reportInfo.relatedPhotoId = ContentInfoHelper.getPhotoId(relatedTemplate);
            reportInfo.relatedSourceType = ContentInfoHelper.getContentSourceType(relatedTemplate);
            ReportManager.report(reportInfo);
        }
    }

    public static CtReportInfo createSceneReport(long actionType) {
        // Uses the actionType-only constructor, so mAdTemplate stays null and no template fields
        // are copied at construction.
        return new CtReportInfo(actionType);
    }

    public static void reportSceneEvent43(@NonNull SceneImpl sceneImpl) {
        ReportAction action = createSceneReport(43L);
        action.scene = sceneImpl;
        ReportManager.report(action);
    }

    public static void reportEvent110(@NonNull CtAdTemplate ctAdTemplate, int closeType) {
        CtReportInfo reportInfo = createReport(110, ctAdTemplate);
        reportInfo.closeType = closeType;
        ReportManager.report(reportInfo);
    }

    public static void reportSceneLeave27(@NonNull SceneImpl sceneImpl) {
        // The ScenePackageManager is updated with this scene before the report is built;
        // reportSceneEvent29 follows the same order.
        com.kwad.sdk.core.scene.ScenePackageManager.getInstance().updateScene(sceneImpl);
        ReportAction action = createSceneReport(27L);
        action.scene = sceneImpl;
        ReportManager.report(action);
    }

    public static void reportSceneEvent29(@NonNull SceneImpl sceneImpl) {
        com.kwad.sdk.core.scene.ScenePackageManager.getInstance().updateScene(sceneImpl);
        ReportAction action = createSceneReport(29L);
        action.scene = sceneImpl;
        ReportManager.report(action);
    }

    public static void reportEvent88(@NonNull CtAdTemplate ctAdTemplate) {
        ReportManager.report(createReport(88, ctAdTemplate));
    }

    public static void reportSceneEvent28(@NonNull SceneImpl sceneImpl, long stayDuration) {
        // stayDuration comes from the caller as is; this class does not measure it.
        CtReportInfo ctReportInfo = createSceneReport(28L);
        ctReportInfo.scene = sceneImpl;
        ctReportInfo.stayDuration = stayDuration;
        ReportManager.report(ctReportInfo);
    }

    public static void reportSceneEvent20(@NonNull SceneImpl sceneImpl) {
        ReportAction action = createSceneReport(20L);
        action.scene = sceneImpl;
        ReportManager.report(action);
    }

    public static void reportPlayBegin(SceneImpl sceneImpl, @NonNull CtAdTemplate ctAdTemplate, long playBeginTime, int playerControlledType) {
        // Action 5: prepare() runs before playBeginTime and playerControlledType are assigned, the
        // same order as in reportPlayEnd.
        CtReportInfo reportInfo = createReport(5, ctAdTemplate);
        reportInfo.prepare();
        reportInfo.scene = sceneImpl;
        reportInfo.playBeginTime = playBeginTime;
        reportInfo.playerControlledType = playerControlledType;
        ReportManager.report(reportInfo);
    }

    public static void reportEvent6(@NonNull CtAdTemplate ctAdTemplate, int playerControlledType) {
        CtReportInfo reportInfo = createReport(6, ctAdTemplate);
        reportInfo.playerControlledType = playerControlledType;
        // Here prepare() runs after playerControlledType is set, unlike reportPlayBegin and
        // reportPlayEnd.
        reportInfo.prepare();
        ReportManager.report(reportInfo);
    }

    public static void reportPlayStart(@NonNull CtAdTemplate ctAdTemplate, int pageType, int playerControlledType) {
        CtReportInfo reportInfo = createReport(1, ctAdTemplate);
        // adxFlag becomes 1 only for ADX-sourced templates; otherwise it keeps its -1 default.
        if (ctAdTemplate.adFromAdx) {
            reportInfo.adxFlag = 1;
        }
        reportInfo.pageType = pageType;
        reportInfo.playerControlledType = playerControlledType;
        ReportManager.reportWithFlag(reportInfo, true);
    }

    public static void reportSceneEvent21(@NonNull SceneImpl sceneImpl) {
        ReportAction action = createSceneReport(21L);
        action.scene = sceneImpl;
        ReportManager.report(action);
    }

    public static void reportEvent10010(@NonNull CtAdTemplate ctAdTemplate, int horizontalFeedType) {
        CtReportInfo reportInfo = createReport(10010, ctAdTemplate);
        reportInfo.horizontalFeedType = horizontalFeedType;
        ReportManager.report(reportInfo);
    }

    public static void reportPlayProgress(@NonNull CtAdTemplate ctAdTemplate, int sequenceId, long firstTime, long lastTime, int horizontalFeedType) {
        // Action 103 carries the caller's sequence number and first and last times without
        // checking them.
        CtReportInfo reportInfo = createReport(103, ctAdTemplate);
        reportInfo.sequenceId = sequenceId;
        reportInfo.firstTime = firstTime;
        reportInfo.lastTime = lastTime;
        reportInfo.horizontalFeedType = horizontalFeedType;
        ReportManager.report(reportInfo);
    }

    public static void reportEvent102(@NonNull CtAdTemplate ctAdTemplate, int horizontalFeedType) {
        CtReportInfo reportInfo = createReport(102, ctAdTemplate);
        reportInfo.horizontalFeedType = horizontalFeedType;
        ReportManager.report(reportInfo);
    }

    public static void reportSceneEvent35(@NonNull SceneImpl sceneImpl) {
        ReportAction action = createSceneReport(35L);
        action.scene = sceneImpl;
        ReportManager.report(action);
    }

    public static void reportHorizontalFeedSuggestPv(@NonNull CtAdTemplate ctAdTemplate, int horizontalFeedType) {
        // mHorizontalFeedSuggestPvReported limits this action 84 to one send per template.
        if (!ctAdTemplate.mHorizontalFeedSuggestPvReported) {
            ctAdTemplate.mHorizontalFeedSuggestPvReported = true;
            CtReportInfo reportInfo = createReport(84, ctAdTemplate);
            reportInfo.horizontalFeedType = horizontalFeedType;
            ReportManager.report(reportInfo);
        }
    }

    public static void reportHorizontalRelatedSuggestPv(@NonNull CtAdTemplate ctAdTemplate, @NonNull CtAdTemplate relatedTemplate) {
        // mHorizontalRelatedSuggestPvReported limits this action 79 to one send per template; the
        // related values come from the second template, as in reportRelatedSuggest78.
        if (!ctAdTemplate.mHorizontalRelatedSuggestPvReported) {
            ctAdTemplate.mHorizontalRelatedSuggestPvReported = true;
            CtReportInfo reportInfo = createReport(79, ctAdTemplate);
            reportInfo.relatedPhotoId = ContentInfoHelper.getPhotoId(relatedTemplate);
            reportInfo.relatedSourceType = ContentInfoHelper.getContentSourceType(relatedTemplate);
            ReportManager.report(reportInfo);
        }
    }

    public static void reportEvent101(@NonNull CtAdTemplate ctAdTemplate, int horizontalFeedType) {
        CtReportInfo reportInfo = createReport(101, ctAdTemplate);
        reportInfo.horizontalFeedType = horizontalFeedType;
        ReportManager.report(reportInfo);
    }

    public static void reportEvent98(@NonNull CtAdTemplate ctAdTemplate) {
        ReportManager.report(createReport(98, ctAdTemplate));
    }

    public static void reportEvent23(@NonNull CtAdTemplate ctAdTemplate) {
        ReportManager.report(createReport(23, ctAdTemplate));
    }

    public static void reportEvent74(@NonNull CtAdTemplate ctAdTemplate) {
        ReportManager.report(createReport(74, ctAdTemplate));
    }

    public static void reportEvent75(@NonNull CtAdTemplate ctAdTemplate) {
        ReportManager.report(createReport(75, ctAdTemplate));
    }

    public static void reportEvent80(@NonNull CtAdTemplate ctAdTemplate) {
        ReportManager.report(createReport(80, ctAdTemplate));
    }

    public static void reportEvent89(@NonNull CtAdTemplate ctAdTemplate) {
        ReportManager.report(createReport(89, ctAdTemplate));
    }

    public static void reportPageParams(@NonNull CtAdTemplate ctAdTemplate, long position, String pageUrl, String pageExtra, int playerControlledType) {
        CtReportInfo reportInfo = createReport(2, ctAdTemplate);
        reportInfo.position = position;
        reportInfo.pageUrl = pageUrl;
        reportInfo.playerControlledType = playerControlledType;
        reportInfo.pageExtra = pageExtra;
        // prepare() runs after all page fields are set.
        reportInfo.prepare();
        ReportManager.report(reportInfo);
    }

    public static void reportEvent83(@NonNull CtAdTemplate ctAdTemplate, int loadCount) {
        CtReportInfo reportInfo = createReport(83, ctAdTemplate);
        reportInfo.loadCount = loadCount;
        // loadCount overwrites its default of 0 with the caller's value.
        ReportManager.report(reportInfo);
    }

    public static void reportEvent90(@NonNull CtAdTemplate ctAdTemplate) {
        ReportManager.report(createReport(90, ctAdTemplate));
    }

    public static void reportEvent91(@NonNull CtAdTemplate ctAdTemplate) {
        ReportManager.report(createReport(91, ctAdTemplate));
    }

    public static void reportEvent92(@NonNull CtAdTemplate ctAdTemplate) {
        ReportManager.report(createReport(92, ctAdTemplate));
    }

    public static void reportEvent99(@NonNull CtAdTemplate ctAdTemplate) {
        ReportManager.report(createReport(99, ctAdTemplate));
    }

    public static void reportEvent130(@NonNull CtAdTemplate ctAdTemplate) {
        CtReportInfo reportInfo = createReport(130, ctAdTemplate);
        // Unlike reportPlayStart, adxFlag is set to 1 here without checking adFromAdx.
        reportInfo.adxFlag = 1;
        ReportManager.reportWithFlag(reportInfo, true);
    }

    public static void reportEventById(@NonNull CtAdTemplate ctAdTemplate, int actionType) {
        // Any int action type is accepted and widened to long; no check limits it to the codes
        // used above.
        ReportManager.report(createReport(actionType, ctAdTemplate));
    }

    public static CtReportInfo createReport(long actionType, AdTemplate adTemplate) {
        // Accepts a plain AdTemplate; the constructor converts it to a CtAdTemplate, so this
        // factory also serves the base-class overrides.
        return new CtReportInfo(actionType, adTemplate);
    }

    /**
     * Produces one object per non-null template, in list order, each holding photoId and posId.
     * For example, a list of [t1, null, t2] yields two entries. An empty list yields an empty
     * array.
     */
    public static JSONArray buildPhotoJsonArray(@NonNull List<CtAdTemplate> list) {
        JSONArray jSONArray = new JSONArray();
        Iterator<CtAdTemplate> it = list.iterator();
        while (it.hasNext()) {
            CtAdTemplate next = it.next();
            if (next != null) {
                JSONObject jSONObject = new JSONObject();
                CropPicker.putValue(jSONObject, "photoId", ContentInfoHelper.getPhotoId(next));
                CropPicker.putValue(jSONObject, "posId", next.posId);
                jSONArray.put(jSONObject);
            }
        }
        return jSONArray;
    }

    @Override
    public final ReportAction createAction(long actionType, AdTemplate adTemplate) {
        // Base-class callers get a CtReportInfo through the same factory as the static helpers, so
        // their reports also run the content-specific fill and JSON hooks.
        return createReport(actionType, adTemplate);
    }

    @Override
    public final ReportAction createSceneAction(long actionType) {
        return createSceneReport(actionType);
    }

    @Override
    public final ReportAction createActionWithExtra(long actionType, AdTemplate adTemplate, String extra) {
        // The only path that uses the three-argument constructor, which passes extra to the base
        // ReportAction.
        return new CtReportInfo(actionType, adTemplate, extra);
    }

    static final class SingletonHolder {
        private static final CtReporter instance = new CtReporter();
    }
}
