/*
 * Loads a user's info by id asynchronously, parses the string reply into a BaseResponse of
 * UserBean, and passes the data to the view's showUser.
 */
package com.melnodex.oldboy.presenter.impl;

import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.parser.ResponseParser;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.presenter.user.UserContract;

public class UserPresenterImpl extends UserContract.UserPresenter {

  @Override
  public void loadUser(int userId) {

    DuoHttpRequestFactory.newStringRequest()
        .asyncGet(NetworkApi.getUserInfo(userId), new NetworkListeners.RemoteListener<String>() {
          @Override
          public void onRemoteStart() {

          }

          @Override
          public void onRemoteResult(String result) {
            // The reply can arrive after the view has gone, and in that case nothing is parsed or
            // shown.
            if (isViewDetached()) {
              return;
            }
            BaseResponse<UserBean> baseResponse = ResponseParser.getInstance().parseResponse(result);
            if (baseResponse != null) {

              // A failed response, or one with no data, is dropped silently; the view gets no
              // error call.
              if (baseResponse != null && baseResponse.isSuccess() && baseResponse.getData() != null) {
                getView().showUser(baseResponse.getData());
              }
            }
          }
        }, null);
  }
}
