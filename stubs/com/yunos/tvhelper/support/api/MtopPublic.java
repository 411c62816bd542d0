package com.yunos.tvhelper.support.api;

/** Stand-in for the Yunos TV-helper's mtop (Taobao gateway) request types. */
public class MtopPublic {
    /** Base of every request. */
    public static class MtopBaseReq {
    }

    /** Where a response came from. */
    public enum MtopDataSource {
        NETWORK, CACHE
    }

    /** Why a request failed. */
    public enum MtopErr {
        NO_SERVICE
    }

    public interface IMtopListener<T> {
        void onMtopSucc(MtopBaseReq req, T resp, MtopDataSource dataSource);

        void onMtopFailed(MtopBaseReq req, MtopErr err);
    }
}
