package com.youku.oneplayer.view;

/** Stand-in for the Youku one-player plugin presenter base. */
public interface BasePresenter {
}
