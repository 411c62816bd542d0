/*
 * Public-field holder for suid, name, pic and uploadcnt. It has no logic.
 */
package com.melnodex.oldboy.data.bean;

public class WebUploaderBean {

    public int suid;
    public String name;
    public String pic;
    public int uploadcnt;
}
