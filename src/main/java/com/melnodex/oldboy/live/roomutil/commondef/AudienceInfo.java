/*
 * Plain holder for one audience member's ID, name, grade, admin flag, picture, score and intimacy
 * data.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

public class AudienceInfo {
    public int suid;
    public String name;
    public int grade;
    public boolean admin;
    public String upic;
    public int score;
    public IntimateInfo intim;

}
