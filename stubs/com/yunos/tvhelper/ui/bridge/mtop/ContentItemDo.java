package com.yunos.tvhelper.ui.bridge.mtop;

import java.util.Map;

/** Stand-in for the Yunos TV-helper content item: whether and how to show it, and its extras. */
public class ContentItemDo {
    public boolean show_content;
    public String content_type;
    public Map<String, Object> data_ext;
}
