package com.melnodex.oldboy.base.http;

/**
 * The callback interface of Http
 *
 * @see HttpSession
 */
public interface HttpListener {
    /**
     * The network status callback
     *
     * @param session The session which the situation occurred
     * @param action The action code
     * @param error  The http network error
     */
    void onStatus(HttpSession session, int action, HttpError error);

    /**
     * The network data callback
     *
     * @param session The session which the situation occurred
     * @param offset  Start download information of offset in the total data
     * @param total The file length
     * @param data    Data packet
     * @param length  The length of the packet
     */
    void onData(HttpSession session, int offset, int total, byte[] data, int length);


    /**
     * request download success callback
     *
     * @param session The session which the situation occurred
     * @param error   The http network error
     */
    void onComplete(HttpSession session, HttpError error);

    /**
     * network request error callback
     *
     * @param session Request the session
     * @param error   The http network error
     */
    void onError(HttpSession session, HttpError error);
}
