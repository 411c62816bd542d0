/*
 * Lazily created singleton that caches one CommentList per comment type and id, so repeated
 * requests for the same pair return the same instance. createFooter builds a new UserCommentList
 * on every call.
 */
package com.melnodex.oldboy.ui.view.comment;

import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.ui.view.user.UserCommentList;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 功能:评论-方法生成
 */
public class CommentPresenterFactory {
	private AbstractMap<String, CommentList> commentListCache = new HashMap<>();
	private HashMap<String, UserCommentList> footerCache = new HashMap<>();

	private static CommentPresenterFactory instance;

	private CommentPresenterFactory() {

	}

	public static CommentPresenterFactory getInstance() {
		if (instance == null) {
			instance = new CommentPresenterFactory();
		}
		return instance;
	}

	public CommentList getCommentList(CommentList.COMMENT_TYPE type, int id) {
		// The key is the enum name, an underscore and the id; for id 42 it is NAME_42, where NAME
		// is the constant's name.
		String key = type.name() + "_" + id;
		if (!commentListCache.containsKey(key)) {
			commentListCache.put(key, new CommentList(type, id));
		}
		return commentListCache.get(key);
	}

	public UserCommentList createFooter(int id) {
		// Zero and negative ids yield null, so callers must check the result.
		if (id <= 0) {
			return null;
		}
		return new UserCommentList(id);
	}
}
