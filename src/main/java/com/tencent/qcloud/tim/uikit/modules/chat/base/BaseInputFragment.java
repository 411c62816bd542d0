package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.support.v4.app.Fragment;

/**
 * Base of the panels shown in place of the soft keyboard under the chat input.
 */
public class BaseInputFragment extends Fragment {
}
