/*
 * Serializable tree of face options: a content node holds a result, whose list of faces each
 * carries a list of zip entries. Every level is created non-null with empty lists, so readers can
 * walk the tree without null checks until the leaf strings.
 */
package com.gallavia.ksing.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChangeFaceList implements Serializable {
    public Content content = new Content();
    public String tag;

    public static class Content implements Serializable {
        public Result result = new Result();

        public static class Result implements Serializable {
            /**
             * Starts at -1 and starfacepos at 0 until a response fills them.
             */
            public int withstarface = -1;
            public int starfacepos = 0;
            public List<Face> faces = new ArrayList();
            /**
             * One face option with its icons and title, plus the zip resources that belong to it.
             */
            public static class Face implements Serializable {
                public List<Zip> zips = new ArrayList();
                public String icon;
                public String title;
                public String icon_c;

                /**
                 * One downloadable resource. md5 and id default to "" and tokenId to -1, while
                 * res, icon and title stay null until set.
                 */
                public static class Zip implements Serializable {
                    public int type = 0;
                    public boolean isSelect = false;
                    public int status = 0;
                    public int tokenId = -1;
                    public String res;
                    public String icon;
                    public String id = "";
                    public String title;
                    public String md5 = "";

                    @Override
                    public String toString() {
                        return "Zip [type=" + type + ", isSelect=" + isSelect + ", status=" + status
                                + ", tokenId=" + tokenId + ", res=" + res + ", icon=" + icon
                                + ", id=" + id + ", title=" + title + ", md5=" + md5 + "]";
                    }
                }
            }
        }
    }
}
