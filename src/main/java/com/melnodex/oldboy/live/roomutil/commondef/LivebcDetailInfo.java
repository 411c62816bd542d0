/*
 * Holds one live broadcast's details and statistics, filled by Gson from the snake_case JSON keys
 * named in each SerializedName and read through getters and setters. The fields are private, so
 * Gson reaches them by reflection while other code goes through the accessors. forbid_duration has
 * no getter, and callers learn about it only through isForbid. The nested LocationDTO keeps the
 * address and coordinates, also bound by key.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

import java.util.List;

public class LivebcDetailInfo {

        @com.google.gson.annotations.SerializedName("suid")
        private int suid;
        @com.google.gson.annotations.SerializedName("livebc_id")
        private int livebcId;
        @com.google.gson.annotations.SerializedName("room_pic")
        private String roomPic;
        @com.google.gson.annotations.SerializedName("category")
        private int category;
        @com.google.gson.annotations.SerializedName("gift_cnt")
        private int giftCnt;
        @com.google.gson.annotations.SerializedName("gift_value")
        private int giftValue;
        @com.google.gson.annotations.SerializedName("duration")
        private int duration;
        /**
         * The Java name dianzan is bound to the JSON key "total_dz", so getDianzan returns that
         * key's value.
         */
        @com.google.gson.annotations.SerializedName("total_dz")
        private int dianzan;
        @com.google.gson.annotations.SerializedName("new_followers")
        private int newFollowers;
        @com.google.gson.annotations.SerializedName("visits")
        private int visits;
        @com.google.gson.annotations.SerializedName("members_buy_gift")
        private int membersBuyGift;
        @com.google.gson.annotations.SerializedName("location")
        private LocationDTO location;
        /**
         * Kept as a long, so values beyond the int range are not truncated.
         */
        @com.google.gson.annotations.SerializedName("begin")
        private long begin;
        /**
         * A boxed Boolean stays null when the key is absent, where a primitive would be false;
         * callers of getAnonymous must check for null before unboxing.
         */
        @com.google.gson.annotations.SerializedName("anonymous")
        private Boolean anonymous;
        @com.google.gson.annotations.SerializedName("orientation")
        private String orientation;
        @com.google.gson.annotations.SerializedName("intro")
        private String intro;
         @com.google.gson.annotations.SerializedName("resolution")
         private String resolution;
         @com.google.gson.annotations.SerializedName("blocked")
         private List<Integer> blocked;
         @com.google.gson.annotations.SerializedName("mute_forever")
         private List<Integer> muteForever;
         @com.google.gson.annotations.SerializedName("admin")
         private List<Integer> admin;
         @com.google.gson.annotations.SerializedName("room_name")
         private String roomName;
        /**
         * Read only by isForbid; no getter or setter exposes the raw duration.
         */
        @com.google.gson.annotations.SerializedName("forbid_duration")
        private int forbid_duration;
         public int getSuid() {
            return suid;
        }

        public boolean isForbid(){
            // True only for a positive duration: 30 gives true, while 0 or a negative value gives
            // false.
            return forbid_duration > 0 ? true: false;
        }
        public void setSuid(int suid) {
            this.suid = suid;
        }

        public int getLivebcId() {
            return livebcId;
        }

        public void setLivebcId(int livebcId) {
            this.livebcId = livebcId;
        }

        public String getRoomPic() {
            return roomPic;
        }

        public void setRoomPic(String roomPic) {
            this.roomPic = roomPic;
        }

        public int getGiftCnt() {
            return giftCnt;
        }

        public void setGiftCnt(int giftCnt) {
            this.giftCnt = giftCnt;
        }

        public int getGiftValue() {
            return giftValue;
        }

        public void setGiftValue(int giftValue) {
            this.giftValue = giftValue;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getDianzan() {
            return dianzan;
        }

        public void setDianzan(int dianzan) {
            this.dianzan = dianzan;
        }

        public int getNewFollowers() {
            return newFollowers;
        }

        public void setNewFollowers(int newFollowers) {
            this.newFollowers = newFollowers;
        }

        public int getVisits() {
            return visits;
        }

        public void setVisits(int visits) {
            this.visits = visits;
        }

        public int getMembersBuyGift() {
            return membersBuyGift;
        }

        public void setMembersBuyGift(int membersBuyGift) {
            this.membersBuyGift = membersBuyGift;
        }

        public LocationDTO getLocation() {
            return location;
        }

        public void setLocation(LocationDTO location) {
            this.location = location;
        }

        public long getBegin() {
            return begin;
        }

        public void setBegin(long begin) {
            this.begin = begin;
        }

        public Boolean getAnonymous() {
            return anonymous;
        }

        public void setAnonymous(Boolean anonymous) {
            this.anonymous = anonymous;
        }

        public String getOrientation() {
            return orientation;
        }

        public void setOrientation(String orientation) {
            this.orientation = orientation;
        }


        /**
         * Boxes the int field into an Integer, so it never returns null because the field is
         * primitive.
         */
        public Integer getCategory() {
            return category;
        }

        /**
         * Unboxes into the int field, so passing null throws NullPointerException.
         */
        public void setCategory(Integer category) {
            this.category = category;
        }

        public String getIntro() {
          return intro;
        }

        public void setIntro(String intro) {
          this.intro = intro;
        }

      public String getRoomName() {return roomName;}

      public void setRoomName(String roomName) {this.roomName = roomName;}

      public String getResolution() {
        return resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

      /**
       * Returns the stored list itself, so changes made through it alter this object; it is null
       * when the JSON had no "blocked" key.
       */
      public List<Integer> getBlocked() {
          return blocked;
        }

        public void setBlocked(List<Integer> blocked) {
            this.blocked = blocked;
        }

        /**
         * Like getBlocked, returns the stored list bound to "mute_forever", which is null if the
         * key was absent.
         */
        public List<Integer> getMuteForever() { return muteForever; }

        public void setMuteForever(List<Integer> muteForever) {
            this.muteForever = muteForever;
        }

        public List<Integer> getAdmin() {
            return admin;
        }

        public void setAdmin(List<Integer> admin) {
            this.admin = admin;
        }

        /**
         * Non-static inner class holding the address and coordinates; its Double fields stay null
         * when their keys are missing.
         */
        public class LocationDTO {
        @com.google.gson.annotations.SerializedName("address")
        private String address;
        @com.google.gson.annotations.SerializedName("latitude")
        private Double latitude;
        /**
         * Bound to the JSON key "logitude" exactly as written, the same key used in
         * CreateRoomInfo's LocationBean.
         */
        @com.google.gson.annotations.SerializedName("logitude")
        private Double logitude;
       }

    }
