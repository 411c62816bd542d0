/*
 * Its only job is to return true, which tells ExpandableListView the click is handled, so the
 * default expand or collapse never runs.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Every download group is shown expanded; a tap on a group's header is consumed so the group
 * does not collapse.
 */
class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final DownloadHomeFrg frg;

    GroupClickListener(DownloadHomeFrg frg) {
        this.frg = frg;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
