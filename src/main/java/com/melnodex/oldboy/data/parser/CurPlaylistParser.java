/*
 * Converts the current playlist to and from JSON, using CommonBeanParser2 for the parent bean and
 * for each list entry; Ins is the single instance.
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.common.util.JsonUtil;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CurPlaylist;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public enum CurPlaylistParser implements JsonConverter<CurPlaylist>
{
  Ins;
  
  @Override
  public CurPlaylist parse(JSONObject object)
    throws JSONException
  {
    // Without a "list" key nothing is parsed and null is returned.
    if ((object == null) || (!object.has("list"))) {
      return null;
    }
    CommonBean parentBean = CommonBeanParser2.getInstance().parse(JsonUtil.optJSONObject(object, "parent"));
    List list = JsonListUtils.parseFieldArray(object, "list", CommonBeanParser2.getInstance());
    // A missing "hasMore" counts as true, so the list is treated as having more entries.
    boolean hasMore = JsonUtil.optBoolean(object, "hasMore", true);
    CurPlaylist playlist = new CurPlaylist(parentBean, list, 0);
    playlist.setHasMore(hasMore);
    return playlist;
  }
  
  @Override
  public JSONObject serialize(CurPlaylist playlist)
  {
    if (playlist == null) {
      return null;
    }
    JSONObject object = JsonListUtils.toJsonObject(playlist, CommonBeanParser2.getInstance());
    // A JSONException while adding parent or hasMore is dropped, and the object built so far is
    // still returned.
    try
    {
      if (playlist.mParentBean != null) {
        object.put("parent", CommonBeanParser2.getInstance().serialize(playlist.mParentBean));
      }
      object.put("hasMore", playlist.HasMore());
      return object;
    }
    catch (JSONException e) {}
    return object;
  }
}
