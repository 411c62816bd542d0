/*
 * Called with the id of a member to kick from a group.
 */
package com.melnodex.componentbase.chat.c;

public interface KickMemberListener {
  void kickMember(String memberId);
}
