/*
 * Callback through which a MelnodexList reports each load stage, passing a MESSAGE_* code as
 * action.
 */
package com.melnodex.oldboy.data.bean.list;

public interface IMelnodexListListener {
    void onListUpdate(MelnodexList list, int action);
}
