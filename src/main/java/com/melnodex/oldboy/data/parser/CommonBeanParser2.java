/*
 * Maps one video or collection JSON object onto a CommonBean field by field, and writes the
 * reverse map in serialize. parse fills defaults for absent keys and derives the child count,
 * third-party id and detail id from fallbacks. It recurses through CommonBeanParser for an
 * "episodes" array and gives items with no id a synthetic id in a fixed range. serialize writes
 * most of the same keys, so a parsed item can be stored and read back, but thirdid, videocnt,
 * artist_img, safe, tangdou, videoid, episodes and uploader are not written.
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.WebUploaderBean;
import com.melnodex.oldboy.data.type.ListType;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CommonBeanParser content - video list
 */
public class CommonBeanParser2 implements JsonConverter<CommonBean> {

    private static CommonBeanParser2 INSTANCE = new CommonBeanParser2();

    public static CommonBeanParser2 getInstance() {
        return INSTANCE;
    }

    private static int BASE_ID = 100000000;
    private static int SEARCH_ID_OFFSET = BASE_ID / 2;

    @Override
    public CommonBean parse(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        CommonBean data = new CommonBean();
        data.mRid = JsonUtils.getInt(obj, "id", 0);
        data.mPid = JsonUtils.getInt(obj, "collectionid", 0);
        data.mPname = JsonUtils.getString(obj, "album", "");
        data.mName = JsonUtils.getString(obj, "name", "");
        data.mResType = ResType.parse(JsonUtils.getInt(obj, "restype", 0));
        data.mResFrom = JsonUtils.getString(obj, "src", "");
        data.mResSrc = SourceType.parse(JsonUtils.getString(obj, "src", ""));
        data.mUrl = JsonUtils.getString(obj, "playkey", "");
        // For a Youku source the play key doubles as the third-party id; other sources read
        // "thirdid".
        if (data.mResSrc == SourceType.Youku) {
            data.mThirdPartyId = data.mUrl;
        } else {
            data.mThirdPartyId = JsonUtils.getString(obj, "thirdid", "");
        }
        int lCount = JsonUtils.getInt(obj, "itemcnt", 0);
        // videocnt is a string and is used only when itemcnt is 0, negative or absent; e.g.
        // itemcnt 0 and videocnt "12" give 12. A videocnt that is not an integer string makes
        // parseInt throw NumberFormatException out of parse.
        lCount = lCount > 0 ? lCount : Integer.parseInt(JsonUtils.getString(obj, "videocnt", "0"));
        data.mChildCount = lCount;
        data.mChildType = ResType.parse(JsonUtils.getInt(obj, "contenttype", 0));
        data.mImgUrl = JsonUtils.getString(obj, "pic", "");
        data.mPlayCount = JsonUtils.getInt(obj, "playcnt", 10);
        data.mPraiseCount = JsonUtils.getInt(obj, "prascnt", 0);
        data.mDuration = JsonUtils.getInt(obj, "duration", 0);
        data.mArtist = JsonUtils.getString(obj, "artist", "");
        data.mArtistImgUrl = JsonUtils.getString(obj, "artist_img", "");
        data.mScore = JsonUtils.getString(obj, "score", "0");
        data.mFileSize = JsonUtils.getInt(obj, "filesize", 0);
        data.mDanceId = JsonUtils.getInt(obj, "danceid", 0);
        data.mCreateYear = JsonUtils.getString(obj, "tvYear", "");
        data.mCreateDate = JsonUtils.getString(obj, "createdate", "");
        data.mArea = JsonUtils.getString(obj, "area", "");
        data.mLang = JsonUtils.getString(obj, "lang", "");
        data.mTags = JsonUtils.getString(obj, "tags", "");
        // Absent isend defaults to 1, so an item counts as ended unless isend is 0 or negative.
        data.isEnd = JsonUtils.getInt(obj, "isend", 1) > 0;
        data.mDUrl = JsonUtils.getString(obj, "ddurl", "");
        data.isNew = JsonUtils.getBoolean(obj, "new", false);
        data.newVideoCnt = JsonUtils.getInt(obj, "new_cnt", 0);
        data.mListType = ListType.parse(JsonUtils.getInt(obj, "listtype", 0));
        data.mHryTime = JsonUtils.getLong(obj, "history_time", 0L);
        data.mSafe = JsonUtils.getInt(obj, "safe", 1);
        data.mTangdou = JsonUtils.getInt(obj, "tangdou", 0);
        data.mType = JsonUtils.getString(obj, "type", "page_video_list");
        data.mListId = JsonUtils.getInt(obj, "listid", 1001);
        data.videoId = JsonUtils.getInt(obj, "videoid", 0);
        if (data.videoId > 0) // 置了videoid, 使用该id查看详情页
            data.mPid = data.videoId;
        if (obj.has("episodes")) {
            // Each episode is parsed by this same class through CommonBeanParser, with its frPath
            // set to this item's name. mResType becomes EpisodesCol even when the episode list is
            // empty, while epCount is set only for a non-empty list.
            data.mEpisodesList = CommonBeanParser.getInstance().parseListWithPath(obj, "episodes", data.mName);
            if (!CollectionUtils.isEmpty(data.mEpisodesList))
                data.epCount = data.mEpisodesList.size();
            data.mResType = ResType.EpisodesCol;
        }

        // 从搜索结果返回的数据，全部当做在线数据存入离线
        if (data.mRid == 0) {
            // The key is the source's text, or "null" when mResSrc is null, followed by the
            // third-party id.
            int hashCode = (data.mResSrc + data.mThirdPartyId).hashCode();
            // hashCode % 50,000,000 keeps the hash's sign, so ids fall between 100,000,001 and
            // 199,999,999. Examples: a hash of 123,456,789 gives 173,456,789, and a hash of -7
            // gives 149,999,993.
            data.mRid = BASE_ID + SEARCH_ID_OFFSET + (hashCode % SEARCH_ID_OFFSET);
            data.isSearch = true;
        }
        // parse uploader
        if (obj.has("uploader")) {
            // The uploader value is turned back into text and mapped onto WebUploaderBean through
            // JsonUtils2.
            data.mUploader = JsonUtils2.fromJson(obj.get("uploader").toString(), WebUploaderBean.class);
        }
        return data;
    }



    @Override
    public JSONObject serialize(CommonBean video) {
        // Enum fields are written as their codes and left out when null. The SourceType's code goes
        // under "src", where parse reads the source, and the raw source string under "src_from".
        Map map = new HashMap();
        map.put("id", video.mRid);
        map.put("collectionid", video.mPid);
        map.put("name", video.mName);
        map.put("album", video.mPname);
        if (video.mResSrc != null) {
            map.put("src", video.mResSrc.toString());
        }
        map.put("src_from", video.mResFrom);
        if (video.mResType != null) {
            map.put("restype", video.mResType.code());
        }

        map.put("playkey", video.mUrl);
        map.put("itemcnt", video.mChildCount);
        if (video.mChildType != null) {
            map.put("contenttype", video.mChildType.code());
        }

        map.put("pic", video.mImgUrl);
        map.put("playcnt", video.mPlayCount);
        map.put("prascnt", video.mPraiseCount);
        map.put("duration", video.mDuration);
        map.put("artist", video.mArtist);
        map.put("filesize", video.mFileSize);
        map.put("score", video.mScore);
        map.put("isend", video.isEnd ? 1 : 0);
        map.put("tvYear", video.mCreateYear);
        map.put("createdate", video.mCreateDate);
        map.put("area", video.mArea);
        map.put("lang", video.mLang);
        map.put("tags", video.mTags);
        map.put("ddurl", video.mDUrl);
        // parse never reads isSearch. A re-parsed search item keeps its written non-zero synthetic
        // id, so the search branch does not run again and isSearch is not set by parse.
        map.put("isSearch", video.isSearch);
        map.put("new", video.isNew);
        map.put("danceid", video.mDanceId);
        map.put("history_time", video.mHryTime);
        map.put("new_cnt", video.newVideoCnt);
        map.put("type", video.mType);
        map.put("listid", video.mListId);
        if (video.mListType != null) {
            map.put("listtype", video.mListType.code());
        }
        return new JSONObject(map);
    }
}
