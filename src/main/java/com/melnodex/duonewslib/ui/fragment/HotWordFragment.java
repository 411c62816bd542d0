/*
 * Shows the hot words in a two-column grid. The adapter reports clicks through a
 * HotWordItemClickListener bound to this fragment. If the host activity implements
 * OnHotWordClickListener, it is kept as the listener between attach and detach.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.ui.a.HotWordAdapter;

/**
 * Shows the hot words in a two-column grid.
 */
@SuppressWarnings("ConstantConditions")
public class HotWordFragment extends BaseFragment {

  private RecyclerView recyclerView;
  /**
   * Null when the host does not implement the interface, and again after onDetach, so it must be
   * checked before use.
   */
  OnHotWordClickListener listener;

  public HotWordFragment() {

  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_news_hot_word;
  }

  @Override
  protected void initView() {
    recyclerView = (RecyclerView) findView(R.id.hot_word_recycler_view);
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
    final HotWordAdapter adapter = new HotWordAdapter(getContext(),
            new HotWordItemClickListener(this));
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void loadData() {
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnHotWordClickListener) {
      listener = (OnHotWordClickListener) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the host reference so the detached fragment no longer holds its activity.
    listener = null;
  }

  /**
   * Receives the text of a clicked hot word.
   */
  public interface OnHotWordClickListener {
    void onHotWordSelected(String hotWord);
  }
}
