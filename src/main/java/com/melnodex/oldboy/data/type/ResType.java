/*
 * Maps resource kinds to integer codes and marks which kinds count as leaf resources.
 */
package com.melnodex.oldboy.data.type;

public enum ResType {
    Unknown(0), Video(1), Audio(2), Text(3), Col(4), Collist(5), Image(6), Post(7), Comment(8), Pvideo(9), AD(10), EpisodesCol(11);

    private int mCode = 0;

    ResType(int code) {
        mCode = code;
    }

    /**
     * Only 1 to 5, 7, 8 and 11 map back to their constants. Every other code gives Unknown,
     * including Image's 6, Pvideo's 9 and AD's 10, so parse(code()) returns the same constant only
     * for those eight and Unknown.
     */
    public static ResType parse(int code) {
        switch (code) {
            case 1:
                return Video;
            case 2:
                return Audio;
            case 3:
                return Text;
            case 4:
                return Col;
            case 5:
                return Collist;
            case 7:
                return Post;
            case 8:
                return Comment;
            case 11:
                return EpisodesCol;
        }
        return Unknown;
    }

    /**
     * Only Video, Audio and Text count, and null gives false.
     */
    public static boolean isLeafRes(ResType type){
        return type == Video || type == Audio || type == Text;
    }

    public int code() {
        return mCode;
    }
}
