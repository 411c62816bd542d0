/*
 * Pairs a page view that can show a UserBean with an abstract presenter, bound to that view, that
 * loads users by id.
 */
package com.melnodex.oldboy.presenter.user;

import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.ui.base.presenter.BasePresenter;
import com.melnodex.oldboy.ui.base.presenter.PageView;

public interface UserContract {

  interface UserView extends PageView {

    void showUser(UserBean obj);
  }

  abstract class UserPresenter extends BasePresenter<UserView> {

    public abstract void loadUser(int userId);
  }
}
