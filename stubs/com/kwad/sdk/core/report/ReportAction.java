/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: reports are built but sent nowhere, as with no network. */
package com.kwad.sdk.core.report;

import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.scene.URLPackage;
import com.kwad.sdk.internal.api.SceneImpl;

import org.json.JSONException;
import org.json.JSONObject;

/** One event report: its action type, the item and scene it concerns, and the page path. */
public class ReportAction {
    public long actionType;
    public long timestamp;
    public String extra;
    public SceneImpl scene;
    public long posId;
    public int realShowType;
    public long photoReportValue;
    public long authorId;
    public URLPackage urlPackage;
    public URLPackage referUrlPackage;
    public String entryPageSource;
    public String pageExtra;
    public long playBeginTime;
    public long playEndTime;
    public int playEndState;
    public long blockDuration;
    public int count;

    public ReportAction(long actionType) {
        this.actionType = actionType;
    }

    public ReportAction(long actionType, AdTemplate adTemplate) {
        this(actionType, adTemplate, null);
    }

    public ReportAction(long actionType, AdTemplate adTemplate, String extra) {
        this.actionType = actionType;
        this.extra = extra;
        fillTemplateInfo(adTemplate);
    }

    /** Copies what the report needs from its item. */
    public void fillTemplateInfo(AdTemplate adTemplate) {
        if (adTemplate != null) {
            posId = adTemplate.posId;
            realShowType = adTemplate.realShowType;
            if (scene == null) {
                scene = adTemplate.mAdScene;
            }
        }
    }

    /** Stamps the report with the time it is prepared at. */
    public void prepare() {
        timestamp = System.currentTimeMillis();
    }

    public ReportAction build() {
        if (timestamp == 0) {
            prepare();
        }
        return this;
    }

    public void afterParseJson(JSONObject json) {
    }

    public void afterToJson(JSONObject json) {
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("actionType", actionType);
            json.put("timestamp", timestamp);
            json.put("posId", posId);
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException ignored) {
        }
        afterToJson(json);
        return json;
    }
}
