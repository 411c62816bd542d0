/*
 * Supplies the view_home_header_v2 layout to InflatedViewHolder and does no further setup.
 */
package com.melnodex.oldboy.presenter.home;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.base.InflatedViewHolder;

public class HomeHeaderView extends InflatedViewHolder {

  @Override
  protected int getLayoutId() {
    return R.layout.view_home_header_v2;
  }

  @Override
  protected void init() {
  }
}
