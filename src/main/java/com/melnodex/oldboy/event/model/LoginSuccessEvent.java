package com.melnodex.oldboy.event.model;

/**
 * 登陆成功
 *
 */

public class LoginSuccessEvent extends BaseEvent {

}
