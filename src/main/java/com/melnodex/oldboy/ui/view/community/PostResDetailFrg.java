/*
 * Shows a single post as the only row of the shared post-list adapter, with a title bar and
 * pull-to-refresh turned off. newInstance stores the post in the fragment arguments. onViewInit
 * copies it into postList, and createContentView builds the RecyclerView and its adapter over that
 * same list. Praise and share events arrive on the main thread through EventBus. For each one, the
 * handler finds the matching post in postList, bumps its count in place and notifies only that row
 * with a payload.
 */
package com.melnodex.oldboy.ui.view.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.PraiseEvent;
import com.melnodex.oldboy.event.model.ShareEvent;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.list.PostBeanList;
import com.melnodex.oldboy.ui.adapter.PostListAdapter;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 帖子详情
 */
public class PostResDetailFrg extends BaseTitleFrg {

    private static final String POST_DATA_KEY = "key_post_data";

    /**
     * Created here and never reassigned, so onViewInit, the adapter and the event handler all work
     * on one list, which holds at most the one post.
     */
    private PostBeanList postList = new PostBeanList();
    private PostListAdapter adapter;

    public static Fragment newInstance(PostBean post) {
        Fragment fragment = new PostResDetailFrg();
        Bundle bundle = new Bundle();
        bundle.putParcelable(POST_DATA_KEY, post);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onLeftBtnClick() {
        // Finishes the host only when NavigationUtils did not handle the back press and the host
        // is not MainActivity, so the main screen is never closed from here.
        if (!NavigationUtils.handleBack(getAct())) {
            if (!(getAct() instanceof MainActivity)) {
                getAct().finish();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof PraiseEvent) {
            // An event can arrive before createContentView has built the adapter, and it is
            // dropped in that case.
            if (postList == null || adapter == null) {
                return;
            }
            PraiseEvent eb = (PraiseEvent) event;
            // A negative postId is ignored. For example, a PraiseEvent with postId 42, while the
            // list holds post 42 with prascnt 7, raises it to 8 and notifies row 0.
            if (eb.postId >= 0) {
                for (int i = 0; i < postList.size(); i++) {
                    PostBean bean = postList.get(i);
                    if (bean == null) {
                        continue;
                    }
                    if (bean.getId() == eb.postId) {
                        bean.setPrascnt(bean.getPrascnt() + 1);
                        // The payload string tells the adapter which field changed. The loop stops
                        // at the first match.
                        adapter.notifyDataItemChange(i, "payloads_addpraisenum");
                        break;
                    }
                }
            }

        } else if (event instanceof ShareEvent) {
            if (postList == null || adapter == null) {
                return;
            }
            ShareEvent eb = (ShareEvent) event;
            // Only shares with bizType 1 are applied to the post counts. Other types are ignored,
            // and unlike praise there is no check on postId.
            if (eb.bizType == 1) {
                for (int i = 0; i < postList.size(); i++) {
                    PostBean bean = postList.get(i);
                    if (bean == null) {
                        continue;
                    }
                    if (bean.getId() == eb.postId) {
                        bean.setSharecnt(bean.getSharecnt() + 1);
                        adapter.notifyDataItemChange(i, "payloads_addsharenum");
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onViewInit(View view) {
        super.onViewInit(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            PostBean post = bundle.getParcelable(POST_DATA_KEY);
            if (post != null) {
                // Clearing first keeps the list at exactly this post, even if onViewInit runs
                // again on the same instance.
                postList.clear();
                postList.add(post);
            }
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View contentView = getInflater().inflate(R.layout.fragment_common_recyclerview, container, false);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PostListAdapter(getAct(), postList, false, false, 0, false);
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refresh_layout);
        // The shared layout wraps the list in a SwipeRefreshLayout, and disabling it turns off the
        // pull gesture on this single-post screen.
        refreshLayout.setEnabled(false);
        return contentView;
    }

    @Override
    protected String getTitle() {
        return "帖子详情";
    }
}
