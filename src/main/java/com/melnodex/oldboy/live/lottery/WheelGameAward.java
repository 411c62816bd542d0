/*
 * Maps wheel prize codes 1 to 9 to display data. parse returns a short label, and getPirzeInfo
 * builds a LotteryPrizeInfo with id, type, name and, except for the no-win entry, a picture URL.
 * Both methods switch on the raw int and fall back to the no-win entry for any other code. The
 * enum constants list the same codes in the same order.
 */
package com.melnodex.oldboy.live.lottery;

import com.melnodex.oldboy.live.roomutil.commondef.LotteryPrizeInfo;

public enum WheelGameAward {
    THANKS(1), GIFT_SING_GOOD(2), GIFT_LBC_FLOWER(3), GIFT_LBC_FIREWORK(4), XCOIN(5),
    GIFT_LBC_CAR(6), MOBILE_FEE(7), DAYS7_VIP(8), MONTH_VIP(9);

    /**
     * Code paired with each constant; it matches the case labels below, so XCOIN is 5 and
     * MONTH_VIP is 9.
     */
    private final int mCode;

    WheelGameAward(int code) {
        mCode = code;
    }

    /**
     * Switches on the int itself, not the enum. Codes such as 0, 10 or negatives get the same
     * label as code 1.
     */
    public static String parse(int code) {
        String result;
        switch (code) {
            case 1:
                result = "谢谢参与";
                break;
            case 2:
                result = "礼物唱得好";
                break;
            case 3:
                result = "礼物鲜花";
                break;
            case 4:
                result = "礼物烟花";
                break;
            case 5:
                result = "88戏币";
                break;
            case 6:
                result = "礼物炫酷跑车";
                break;
            case 7:
                result = "50元话费";
                break;
            case 8:
                result = "7天会员";
                break;
            case 9:
                result = "月会员";
                break;
            default:
                result = "谢谢参与";
                break;
        }

        return result;
    }

    /**
     * 根据奖品ID获取奖品信息
     */
    public static LotteryPrizeInfo getPirzeInfo(int id) {

        // id is stored as given even when the default branch runs, so an id of 12 yields a no-win
        // prize that still carries id 12.
        LotteryPrizeInfo prize = new LotteryPrizeInfo();
        prize.id = id;

        switch (id) {
            case 1:
                // 空的（没中奖）
                prize.type = 1;
                prize.name = "谢谢参与";
                break;
            // type 2 covers the gift codes 2, 3, 4 and 6; type 3 is code 5, type 4 is code 7, and
            // type 5 is codes 8 and 9.
            case 2:
                prize.type = 2;
                prize.name = "唱得好";
                prize.pic = "http://img.example/img/gift/414d132972b90843d0cfed28d0ef2f0e.png@w_100,q_90";
                break;
            case 3:
                prize.type = 2;
                prize.name = "鲜花";
                prize.pic = "http://img.example/img/gift/5842d4afc5eeb978d48e893c795b3591.png@w_100,q_90";
                break;
            case 4:
                prize.type = 2;
                prize.name = "烟花";
                prize.pic = "http://img.example/img/gift/907b144f1b191ff8da10cd8457736829.png@w_100,q_90";
                break;
            case 5:
                prize.type = 3;
                prize.name = "88戏币";
                prize.pic = "http://img.example/img/gift/39b9fecdee3cd9b395fc3a8390c94886.png@w_100,q_90";
                break;
            case 6:
                prize.type = 2;
                prize.name = "炫酷跑车";
                prize.pic = "http://img.example/img/gift/9d0cf176779d9a41fff14f96569df4b9.png@w_100,q_90";
                break;
            case 7:
                prize.type = 4;
                prize.name = "50元话费";
                prize.pic = "http://img.example/img/gift/ff2f02e0cfc3ebaf336142f486de0cfd.png@w_100,q_90";
                break;
            case 8:
                // Codes 8 and 9 share one picture, so only name and id tell them apart.
                prize.type = 5;
                prize.name = "7天会员";
                prize.pic = "http://img.example/img/e1c234010d6b1f9f79c0d8e9f620b38b.png@w_100,q_90";
                break;
            case 9:
                prize.type = 5;
                prize.name = "月会员";
                prize.pic = "http://img.example/img/e1c234010d6b1f9f79c0d8e9f620b38b.png@w_100,q_90";
                break;
            // The no-win cases set no pic, so that field keeps whatever default LotteryPrizeInfo
            // gives it.
            default:
                // 空的（没中奖）
                prize.type = 1;
                prize.name = "谢谢参与";
                break;
        }

        return prize;
    }
}
