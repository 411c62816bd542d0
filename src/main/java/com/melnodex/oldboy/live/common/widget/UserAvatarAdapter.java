package com.melnodex.oldboy.live.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.oldboy.R;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;

import java.util.LinkedList;

/**
 * Shows the avatars of at most MAX_COUNT other users, told apart by suid.
 */
public class UserAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MAX_COUNT = 3;

    Context context;

    LinkedList<SimpleUserInfo> users;
    private int selfSuid;

    public UserAvatarAdapter(Context context, int selfSuid) {
        this.context = context;
        this.selfSuid = selfSuid;
        users = new LinkedList<>();
    }

    /**
     * Returns false and leaves the list unchanged for the own suid or for a suid that is already
     * listed.
     */
    public boolean addUser(SimpleUserInfo user) {
        if (user.suid == selfSuid) {
            return false;
        }
        for (SimpleUserInfo simpleUserInfo : users) {
            if (simpleUserInfo.suid == user.suid) {
                return false;
            }
        }
        users.add(user);
        // Keeps the list at no more than MAX_COUNT entries. Index MAX_COUNT is the first one past
        // the cap.
        if (users.size() > MAX_COUNT) {
            users.remove(MAX_COUNT);
            notifyItemRemoved(MAX_COUNT);
        }
        notifyItemInserted(users.size() - 1);
        return true;
    }

    public void clear() {
        users.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final AvatarViewHolder avatarHolder = (AvatarViewHolder) holder;
        SimpleUserInfo user = users.get(position);
        ImageUtils.loadImage(context, avatarHolder.avatar, user.upic, R.drawable.icon_author);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.item_user_avatar, parent, false);
        AvatarViewHolder avatarViewHolder = new AvatarViewHolder(view);
        avatarViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return avatarViewHolder;
    }

    /**
     * addUser rejects duplicate suids, so at most one entry matches. An unknown suid changes
     * nothing and sends no notification.
     */
    public void removeItem(int suid) {
        SimpleUserInfo target = null;
        for (SimpleUserInfo user : users) {
            if (user.suid == suid) {
                target = user;
            }
        }
        if (target != null) {
            users.remove(target);
            notifyDataSetChanged();
        }
    }

    private class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }
}
