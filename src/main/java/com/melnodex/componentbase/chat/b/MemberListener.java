/*
 * Called with the id of the member to kick.
 */
package com.melnodex.componentbase.chat.b;

public interface MemberListener {
    void kickMember(String memberId);
}
