/*
 * Maps each ad placement to an int code from 1000 to 1014 and back; parse turns a code into its
 * constant and sends any code it does not list to NULL.
 */
package com.melnodex.oldboy.advert;

public enum AdUnitName {
   NULL(1000),
   STREAM_AD(1001),
   SPLASH_AD(1002),
   BANNER_STREAM_LEFT(1003),
   BANNER_STREAM_RIGHT(1004),
   LONG_VIDEO_START_AD(1005),
   VIDEO_INSERT_AD(1006),
   POST_VIDEO_START_AD(1007),
   HOT_SPLASH_AD(1008),
   PORTRAIT_VIDEO_START_AD(1009),
   PORTRAIT_VIDEO_BANNER_AD(1010),
   LAUNCH_INTERSTITIAL_AD(1011),
   FOREGROUND_INTERSTITIAL_AD(1012),
   TAB_INTERSTITIAL_AD(1013),
   PORTRAIT_VIDEO_LIST_AD(1014);

   /**
    * The initial 0 is always overwritten by the constructor, because every constant passes a code.
    */
   private int mCode = 0;

   private AdUnitName(int num) {
      this.mCode = num;
   }

   /**
    * Code 1000 has no case here but still yields NULL through the default, as do negative values
    * and values above 1014; a new constant needs its own case added.
    */
   public static AdUnitName parse(int code) {
      switch(code) {
      case 1001:
         return STREAM_AD;
      case 1002:
         return SPLASH_AD;
      case 1003:
         return BANNER_STREAM_LEFT;
      case 1004:
         return BANNER_STREAM_RIGHT;
      case 1005:
         return LONG_VIDEO_START_AD;
      case 1006:
         return VIDEO_INSERT_AD;
      case 1007:
         return POST_VIDEO_START_AD;
      case 1008:
         return HOT_SPLASH_AD;
      case 1009:
         return PORTRAIT_VIDEO_START_AD;
      case 1010:
         return PORTRAIT_VIDEO_BANNER_AD;
      case 1011:
         return LAUNCH_INTERSTITIAL_AD;
      case 1012:
         return FOREGROUND_INTERSTITIAL_AD;
      case 1013:
         return TAB_INTERSTITIAL_AD;
      case 1014:
         return PORTRAIT_VIDEO_LIST_AD;
      default:
         return NULL;
      }
   }

   public int code() {
      return this.mCode;
   }
}
