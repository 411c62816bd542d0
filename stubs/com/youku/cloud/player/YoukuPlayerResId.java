// Stand-in for the Youku cloud player SDK (not in the repo, not served): the app's resource ids
// for the player's layouts, views and icons.
package com.youku.cloud.player;

public class YoukuPlayerResId {
    private int ad_icon_volume;
    private int ad_icon_volume_off;
    private int bar_loading_normal;
    private int bar_loading_youku;
    private int btn_ad_audio_vol;
    private int btn_ad_back;
    private int btn_ad_fullscreen;
    private int btn_ad_pause_close;
    private int btn_player_back;
    private int btn_player_back2;
    private int btn_player_fullscreen;
    private int btn_player_play;
    private int btn_player_replay;
    private int icon_fullscreen;
    private int icon_pause;
    private int icon_pause_noband;
    private int icon_play;
    private int icon_play_noband;
    private int icon_smallscreen;
    private int img_ad_pause;
    private int img_player_headlogo;
    private int img_player_watermaker;
    private int layout_ad;
    private int layout_ad_more;
    private int layout_ad_pause;
    private int layout_ad_pre;
    private int layout_ad_sec;
    private int layout_loading_head;
    private int layout_mid;
    private int layout_player;
    private int layout_player_foot;
    private int layout_player_head;
    private int layout_player_loading;
    private int layout_pop_vq;
    private int nonedrawable;
    private int player_logo_tudou;
    private int player_logo_youku;
    private int sb_player_progress;
    private int txt_ad_pause_hint;
    private int txt_ad_sec;
    private int txt_player_ctime;
    private int txt_player_title;
    private int txt_player_ttime;
    private int txt_player_vq;
    private int vertical_logo;
    private int vertical_logo_tudou;
    private int vq0;
    private int vq1;
    private int vq2;

    public int getAd_icon_volume() {
        return ad_icon_volume;
    }

    public void setAd_icon_volume(int ad_icon_volume) {
        this.ad_icon_volume = ad_icon_volume;
    }

    public int getAd_icon_volume_off() {
        return ad_icon_volume_off;
    }

    public void setAd_icon_volume_off(int ad_icon_volume_off) {
        this.ad_icon_volume_off = ad_icon_volume_off;
    }

    public int getBar_loading_normal() {
        return bar_loading_normal;
    }

    public void setBar_loading_normal(int bar_loading_normal) {
        this.bar_loading_normal = bar_loading_normal;
    }

    public int getBar_loading_youku() {
        return bar_loading_youku;
    }

    public void setBar_loading_youku(int bar_loading_youku) {
        this.bar_loading_youku = bar_loading_youku;
    }

    public int getBtn_ad_audio_vol() {
        return btn_ad_audio_vol;
    }

    public void setBtn_ad_audio_vol(int btn_ad_audio_vol) {
        this.btn_ad_audio_vol = btn_ad_audio_vol;
    }

    public int getBtn_ad_back() {
        return btn_ad_back;
    }

    public void setBtn_ad_back(int btn_ad_back) {
        this.btn_ad_back = btn_ad_back;
    }

    public int getBtn_ad_fullscreen() {
        return btn_ad_fullscreen;
    }

    public void setBtn_ad_fullscreen(int btn_ad_fullscreen) {
        this.btn_ad_fullscreen = btn_ad_fullscreen;
    }

    public int getBtn_ad_pause_close() {
        return btn_ad_pause_close;
    }

    public void setBtn_ad_pause_close(int btn_ad_pause_close) {
        this.btn_ad_pause_close = btn_ad_pause_close;
    }

    public int getBtn_player_back() {
        return btn_player_back;
    }

    public void setBtn_player_back(int btn_player_back) {
        this.btn_player_back = btn_player_back;
    }

    public int getBtn_player_back2() {
        return btn_player_back2;
    }

    public void setBtn_player_back2(int btn_player_back2) {
        this.btn_player_back2 = btn_player_back2;
    }

    public int getBtn_player_fullscreen() {
        return btn_player_fullscreen;
    }

    public void setBtn_player_fullscreen(int btn_player_fullscreen) {
        this.btn_player_fullscreen = btn_player_fullscreen;
    }

    public int getBtn_player_play() {
        return btn_player_play;
    }

    public void setBtn_player_play(int btn_player_play) {
        this.btn_player_play = btn_player_play;
    }

    public int getBtn_player_replay() {
        return btn_player_replay;
    }

    public void setBtn_player_replay(int btn_player_replay) {
        this.btn_player_replay = btn_player_replay;
    }

    public int getIcon_fullscreen() {
        return icon_fullscreen;
    }

    public void setIcon_fullscreen(int icon_fullscreen) {
        this.icon_fullscreen = icon_fullscreen;
    }

    public int getIcon_pause() {
        return icon_pause;
    }

    public void setIcon_pause(int icon_pause) {
        this.icon_pause = icon_pause;
    }

    public int getIcon_pause_noband() {
        return icon_pause_noband;
    }

    public void setIcon_pause_noband(int icon_pause_noband) {
        this.icon_pause_noband = icon_pause_noband;
    }

    public int getIcon_play() {
        return icon_play;
    }

    public void setIcon_play(int icon_play) {
        this.icon_play = icon_play;
    }

    public int getIcon_play_noband() {
        return icon_play_noband;
    }

    public void setIcon_play_noband(int icon_play_noband) {
        this.icon_play_noband = icon_play_noband;
    }

    public int getIcon_smallscreen() {
        return icon_smallscreen;
    }

    public void setIcon_smallscreen(int icon_smallscreen) {
        this.icon_smallscreen = icon_smallscreen;
    }

    public int getImg_ad_pause() {
        return img_ad_pause;
    }

    public void setImg_ad_pause(int img_ad_pause) {
        this.img_ad_pause = img_ad_pause;
    }

    public int getImg_player_headlogo() {
        return img_player_headlogo;
    }

    public void setImg_player_headlogo(int img_player_headlogo) {
        this.img_player_headlogo = img_player_headlogo;
    }

    public int getImg_player_watermaker() {
        return img_player_watermaker;
    }

    public void setImg_player_watermaker(int img_player_watermaker) {
        this.img_player_watermaker = img_player_watermaker;
    }

    public int getLayout_ad() {
        return layout_ad;
    }

    public void setLayout_ad(int layout_ad) {
        this.layout_ad = layout_ad;
    }

    public int getLayout_ad_more() {
        return layout_ad_more;
    }

    public void setLayout_ad_more(int layout_ad_more) {
        this.layout_ad_more = layout_ad_more;
    }

    public int getLayout_ad_pause() {
        return layout_ad_pause;
    }

    public void setLayout_ad_pause(int layout_ad_pause) {
        this.layout_ad_pause = layout_ad_pause;
    }

    public int getLayout_ad_pre() {
        return layout_ad_pre;
    }

    public void setLayout_ad_pre(int layout_ad_pre) {
        this.layout_ad_pre = layout_ad_pre;
    }

    public int getLayout_ad_sec() {
        return layout_ad_sec;
    }

    public void setLayout_ad_sec(int layout_ad_sec) {
        this.layout_ad_sec = layout_ad_sec;
    }

    public int getLayout_loading_head() {
        return layout_loading_head;
    }

    public void setLayout_loading_head(int layout_loading_head) {
        this.layout_loading_head = layout_loading_head;
    }

    public int getLayout_mid() {
        return layout_mid;
    }

    public void setLayout_mid(int layout_mid) {
        this.layout_mid = layout_mid;
    }

    public int getLayout_player() {
        return layout_player;
    }

    public void setLayout_player(int layout_player) {
        this.layout_player = layout_player;
    }

    public int getLayout_player_foot() {
        return layout_player_foot;
    }

    public void setLayout_player_foot(int layout_player_foot) {
        this.layout_player_foot = layout_player_foot;
    }

    public int getLayout_player_head() {
        return layout_player_head;
    }

    public void setLayout_player_head(int layout_player_head) {
        this.layout_player_head = layout_player_head;
    }

    public int getLayout_player_loading() {
        return layout_player_loading;
    }

    public void setLayout_player_loading(int layout_player_loading) {
        this.layout_player_loading = layout_player_loading;
    }

    public int getLayout_pop_vq() {
        return layout_pop_vq;
    }

    public void setLayout_pop_vq(int layout_pop_vq) {
        this.layout_pop_vq = layout_pop_vq;
    }

    public int getNonedrawable() {
        return nonedrawable;
    }

    public void setNonedrawable(int nonedrawable) {
        this.nonedrawable = nonedrawable;
    }

    public int getPlayer_logo_tudou() {
        return player_logo_tudou;
    }

    public void setPlayer_logo_tudou(int player_logo_tudou) {
        this.player_logo_tudou = player_logo_tudou;
    }

    public int getPlayer_logo_youku() {
        return player_logo_youku;
    }

    public void setPlayer_logo_youku(int player_logo_youku) {
        this.player_logo_youku = player_logo_youku;
    }

    public int getSb_player_progress() {
        return sb_player_progress;
    }

    public void setSb_player_progress(int sb_player_progress) {
        this.sb_player_progress = sb_player_progress;
    }

    public int getTxt_ad_pause_hint() {
        return txt_ad_pause_hint;
    }

    public void setTxt_ad_pause_hint(int txt_ad_pause_hint) {
        this.txt_ad_pause_hint = txt_ad_pause_hint;
    }

    public int getTxt_ad_sec() {
        return txt_ad_sec;
    }

    public void setTxt_ad_sec(int txt_ad_sec) {
        this.txt_ad_sec = txt_ad_sec;
    }

    public int getTxt_player_ctime() {
        return txt_player_ctime;
    }

    public void setTxt_player_ctime(int txt_player_ctime) {
        this.txt_player_ctime = txt_player_ctime;
    }

    public int getTxt_player_title() {
        return txt_player_title;
    }

    public void setTxt_player_title(int txt_player_title) {
        this.txt_player_title = txt_player_title;
    }

    public int getTxt_player_ttime() {
        return txt_player_ttime;
    }

    public void setTxt_player_ttime(int txt_player_ttime) {
        this.txt_player_ttime = txt_player_ttime;
    }

    public int getTxt_player_vq() {
        return txt_player_vq;
    }

    public void setTxt_player_vq(int txt_player_vq) {
        this.txt_player_vq = txt_player_vq;
    }

    public int getVertical_logo() {
        return vertical_logo;
    }

    public void setVertical_logo(int vertical_logo) {
        this.vertical_logo = vertical_logo;
    }

    public int getVertical_logo_tudou() {
        return vertical_logo_tudou;
    }

    public void setVertical_logo_tudou(int vertical_logo_tudou) {
        this.vertical_logo_tudou = vertical_logo_tudou;
    }

    public int getVq0() {
        return vq0;
    }

    public void setVq0(int vq0) {
        this.vq0 = vq0;
    }

    public int getVq1() {
        return vq1;
    }

    public void setVq1(int vq1) {
        this.vq1 = vq1;
    }

    public int getVq2() {
        return vq2;
    }

    public void setVq2(int vq2) {
        this.vq2 = vq2;
    }
}
