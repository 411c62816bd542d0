/*
 * Concrete collection screen with neither header nor artist section. newInstance passes the
 * resource bean as arguments, and this class name selects the analytics page name in the base
 * class.
 */
package com.melnodex.oldboy.ui.view.frg;

import com.melnodex.oldboy.data.CommonBean;

public class CollectionVideoPageFrg extends BaseCollectionDataFrg {

  @Override
  public boolean isHeaderEnabled() {
    return false;
  }

  public static CollectionVideoPageFrg newInstance(CommonBean resBean) {
    CollectionVideoPageFrg frg = new CollectionVideoPageFrg();
    frg.setArguments(resBean.toBundle());
    return frg;
  }

  @Override
  protected void initData() {
    super.initData();
  }

  @Override
  public boolean hasArtistSection() {
    return false;
  }
}
