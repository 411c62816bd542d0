/*
 * Holds the state of the room the user is in, as one shared instance: the enter-room reply, the
 * room info, the streamer id with a group id derived from it, and an allowed flag. The setters
 * that write into EnterRoomInfo do nothing while it is null. The getters for mute time, admin and
 * anonymous fall back to 0 or false in that case. The red-pocket methods read
 * enterRoomInfo.redevlp directly, so setEnterRoomInfo must have run before them.
 */
package com.melnodex.oldboy.live.manager;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.NumberUtils;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RedPocketInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;

public class LivebcRoomState {

  private static LivebcRoomState instance;
  private EnterRoomInfo enterRoomInfo;
  private boolean allowed = true;
  private RoomInfo roomInfo;
  private int streamerSuid = 0;
  private String groupId;

  public static LivebcRoomState getInstance() {
    if (instance == null) {
      instance = new LivebcRoomState();
    }
    return instance;
  }

  public LivebcRoomState() {
  }

  public void addRedPocket(RedPocketInfo redPocketInfo) {
    // New red pockets are inserted at the front, so index 0 holds the most recently added one.
    enterRoomInfo.redevlp.add(0, redPocketInfo);
  }

  /**
   * Only the streamer id and the enter-room reply are cleared; roomInfo, groupId and allowed keep
   * their values.
   */
  public void reset() {
    streamerSuid = 0;
    enterRoomInfo = null;
  }

  public boolean isAllowed() {
    return allowed;
  }

  public EnterRoomInfo getEnterRoomInfo() {
    return enterRoomInfo;
  }

  public RedPocketInfo getRedPocket(int index) {
    // Returns null for an empty list or an index outside 0..size-1; with 3 pockets, index 3 gives
    // null.
    if (CollectionUtils.isEmpty(enterRoomInfo.redevlp)||index<0||index>enterRoomInfo.redevlp.size()-1) {
      return null;
    }
    return enterRoomInfo.redevlp.get(index);
  }

  public int getMuteTime() {
    return enterRoomInfo != null ? enterRoomInfo.mute_time : 0;
  }

  public RoomInfo getRoomInfo() {
    return roomInfo;
  }

  public int getStreamerSuid() {
    return streamerSuid;
  }

  public String getGroupId() {
    return groupId;
  }

  public boolean isAdmin() {
    return enterRoomInfo != null ? enterRoomInfo.admin : false;
  }

  public boolean isAnonymous() {
    return enterRoomInfo != null ? enterRoomInfo.anonymous : false;
  }

  public boolean isSelfStreamer() {
    if (!UserManager.getInstance().isLoggedIn()) {
      return false;
    }
    // If no streamer id is set (0 or less), it is taken from roomInfo.streamer.suid and kept,
    // which requires roomInfo to be set. A user who is not logged in gets false before this step.
    if (streamerSuid <= 0) streamerSuid = roomInfo.streamer.suid;
    return streamerSuid ==
        UserManager.getInstance().getSuid();
  }

  public void removeRedPocket(int index) {
    // Uses the same bounds rule as getRedPocket; an index out of range leaves the list unchanged.
    if (CollectionUtils.isEmpty(enterRoomInfo.redevlp)||index<0||index>enterRoomInfo.redevlp.size()-1) {
      return ;
    }
    enterRoomInfo.redevlp.remove(index);
  }

  public void setAllowed(boolean allowed) {
    this.allowed = allowed;
  }

  public void setEnterRoomInfo(EnterRoomInfo enterRoomInfo) {
    this.enterRoomInfo = enterRoomInfo;
    // Storing a new reply also sets allowed back to true.
    this.allowed = true;
  }

  public void setAdmin(boolean admin) {
    if (enterRoomInfo != null) {
      enterRoomInfo.admin = admin;
    }
  }

  public void setMuteTime(int muteTime) {
    if (enterRoomInfo != null) {
      enterRoomInfo.mute_time = muteTime;
    }
  }

  public void setAnonymous(boolean anonymous) {
    if (enterRoomInfo != null) {
      enterRoomInfo.anonymous = anonymous;
    }
  }

  public void setRoomInfo(RoomInfo roomInfo) {
    this.roomInfo = roomInfo;
  }

  public void setStreamerSuid(int streamerSuid) {
    this.streamerSuid = streamerSuid;
    // groupId is recomputed from the id every time this setter runs; the fallback write in
    // isSelfStreamer does not touch it.
    groupId = NumberUtils.format(streamerSuid);
  }

  public void setGroupName(String groupName) {
    if (enterRoomInfo != null) {
      enterRoomInfo.group_name = groupName;
    }
  }

  public void updateRedPocketJoinCount(int redId, int cnt) {
    // Updates join_count on the first pocket whose id matches; an unknown id changes nothing.
    for (int i = 0; i < enterRoomInfo.redevlp.size(); i++) {
      RedPocketInfo info = enterRoomInfo.redevlp.get(i);
      if (info.id == redId) {
        info.join_count = cnt;
        break;
      }
    }
  }
}
