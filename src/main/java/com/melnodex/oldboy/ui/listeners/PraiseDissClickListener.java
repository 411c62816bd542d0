/*
 * Sends a praise action for a post on tap. When the post has not yet been praised for that action,
 * it also shows a floating "+1" next to the anchor view. bind must be called before the first
 * click.
 */
package com.melnodex.oldboy.ui.listeners;

import android.app.Activity;
import android.view.View;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.ui.controller.PraiseController;
import com.melnodex.oldboy.ui.utils.RecyclerViewUtils;
import com.melnodex.oldboy.ui.widget.PraiseView;

public class PraiseDissClickListener implements View.OnClickListener {

    private Activity activity;
    private View anchorView;
    private PostBean post;
    private int mode;
    private int action, source;

    public void bind(Activity activity, View view, PostBean bean, @PraiseController.PraiseType int mode, int action, int source) {
        this.activity = activity;
        this.anchorView = view;
        this.post = bean;
        this.mode = mode;
        this.action = action;
        this.source = source;
    }

    @Override
    public void onClick(View view) {
        if (post == null) {
            return;
        }
        // -1 is sent as the receiver id when the post has no user.
        int toSuid = -1;
        if (post.getUser() != null) {
            toSuid = post.getUser().getSuid();
        }
        // hasPraised is checked before praise is called, so the +1 appears only on the first
        // praise of this post for this action.
        if (!PraiseController.hasPraised(action, post.getId())) {
            App.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) {
                        return;
                    }
                    PraiseView praiseView = new PraiseView(activity);
                    praiseView.showText("+1");
                    // The offset is 10 dp converted to pixels and negated.
                    praiseView.showAtAnchor(anchorView, -RecyclerViewUtils.dpToPx(activity, 10.0F));
                }
            }, 50L);
        }
        PraiseController.praise(action, post.getId(), "", source, toSuid);
    }
}
