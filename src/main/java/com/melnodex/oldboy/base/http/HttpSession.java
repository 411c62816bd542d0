package com.melnodex.oldboy.base.http;

/**
 * One HTTP request as its {@link HttpListener} sees it: the listener's callbacks name the session
 * the status, data or result belongs to.
 */
public class HttpSession {
}
