/*
 * Names the observer groups that MessageManager dispatches to and ties each name to the
 * MessageObserver interface its receivers implement. Each constant overrides the abstract
 * getObserverClass, so a new constant will not compile without naming its class. The method is
 * package-private, so only code in this package can read the mapping.
 */
package com.melnodex.oldboy.base.messagemgr;

import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.callback.ItemCallback;
import com.melnodex.oldboy.callback.MainViewCallback;
import com.melnodex.oldboy.callback.MvCacheListener;
import com.melnodex.oldboy.callback.NavigationCallback;
import com.melnodex.oldboy.callback.PlaybackCallback;
import com.melnodex.oldboy.callback.SimpleCallback;
import com.melnodex.oldboy.callback.SwitchCallback;

/**
 * 定义观察者名称,{@link MessageManager}
 */
public enum MessageID {
    /**
     * The only constant with no interface: getObserverClass returns null here, so code using the
     * result must handle null.
     */
    OBSERVER_ID_RESERVE {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return null;
        }
    },
    OBSERVER_APP {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return MainViewCallback.class;
        }
    },
    OBSERVER_DOWNLOAD {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return DownloadObserver.class;
        }
    },
    OBSERVER_PLAY {
        // OBSERVER_PLAY maps to SwitchCallback while OBSERVER_PLAYER maps to PlaybackCallback;
        // they are separate groups.
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return SwitchCallback.class;
        }
    },
    OBSERVER_SETTING {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return SimpleCallback.class;
        }
    },
    OBSERVER_NAVIGATION {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return NavigationCallback.class;
        }
    },
    OBSERVER_FAVORITE {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return ItemCallback.class;
        }
    },

    OBSERVER_PLAYER {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return PlaybackCallback.class;
        }
    },
    OBSERVER_MVCACHE  {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return MvCacheListener.class;
        }
    },
    ;

    /**
     * The bound restricts every returned class to a MessageObserver subtype.
     */
    abstract Class<? extends MessageObserver> getObserverClass();
}
