package com.yunos.tvhelper.ui.bridge.mtop;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Yunos TV-helper member-scene response: a list of content items. */
public class MtopMemberSceneResp {
    public Result result = new Result();

    public static class Result {
        public List<ContentItemDo> content_list = new ArrayList<>();
    }
}
