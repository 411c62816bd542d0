/*
 * Paged, serializable list of accounts for one list type, holding the server paging counters
 * alongside the entries. refreshPage resets it for a fresh first load. On that first load the
 * entries are split into a hot group and a user group, and getHotList must be called before
 * getHotUser, because getHotUser ends the first-load state that getHotList depends on.
 */
package com.gallavia.ksing.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserList implements Serializable{

    private static final long serialVersionUID = -652387172609888612L;

    public List<Account> mUserList = new ArrayList<Account>();

    public int total = 0; // very important
    public int count = 20;
    public int page_count = 1;
    public int page = 0;
    public int page_next = 1;
    public int page_previous = 0;
    public int offset = 0; // very important
    public int limit = 20;
    public UserListType type = UserListType.Fans;
    public String searchName = null;
    public String uid = "0";
    public String id_max = null;
    public String thirdType = null;
    public String mTitle = "";
    public GuangChang.Item item = null;
    public GuangChang guangChangHead = null;
    public String roomid="";
    public String clubId="";



    public UserList(UserListType type) {
        this.type = type;
    }

    public static enum UserListType {
        Fans, Follows, Top, Search, RecentLike, Rank, FRIENDS, SearchByThird, BlackList, SearchBySina, SearchByQQWeibo, GetMicsWhiteList, Club_Apply_List, Club_User_List, User_Subscription
    }

    /**
     * page_next goes back to 1, while page and page_count are left unchanged.
     */
    public void refreshPage() {
        this.page_next = 1;
        isFirstLoading = true;
        clear();
    }

    public Account get(int index) {
        return mUserList.get(index);
    }

    public void clear() {
        mUserList.clear();
    }

    public void add(Account user) {
        mUserList.add(user);
    }

    /**
     * Throws when the list is empty, since the index is then -1.
     */
    public Account getLast() {
        return mUserList.get(mUserList.size() - 1);
    }

    public List<Account> getList() {
        return mUserList;
    }

    public int length() {
        return mUserList.size();
    }

    public boolean isFirstLoading = true;

    /**
     * On first load, returns entries 10 to 19 only when exactly 20 are present, otherwise an empty
     * list, and switches off the first-load state; afterwards it returns the backing list itself.
     * For example, 20 entries give entries 10–19, while 15 give none.
     */
    public List<Account> getHotUser() {

        if (isFirstLoading) {
            //第一次加载  打成热门 和用户分成2组
            List<Account> result = null;
            result = new ArrayList<Account>();
            if (mUserList.size() == 20) {
                for (int i = 10; i < 20; i++) {
                    result.add(mUserList.get(i));
                }
            }
            isFirstLoading = !isFirstLoading ;
            return result;
        } else {
            return mUserList ;
        }
    }


    /**
     * On first load, returns entries 0 to 9 when more than 10 exist, else an empty list; once
     * getHotUser has ended the first load it returns null.
     */
    public List<Account> getHotList() {

        if (isFirstLoading) {
            //第一次加载  打成热门 和用户分成2组
            List<Account> result = null;
            result = new ArrayList<Account>();
            if (mUserList.size() > 10) {
                for (int i = 0; i < 10; i++) {
                    result.add(mUserList.get(i));
                }
            }
            return result;
        } else {
            return null ;
        }
    }

    /**
     * Copies only the paging counters, id_max and the two GuangChang references into dest and
     * returns it; entries, type and search fields stay as dest had them.
     */
    public static UserList copy(UserList from, UserList dest) {
        dest.id_max = from.id_max;
        dest.total = from.total;
        dest.count = from.count;
        dest.page_count = from.page_count;
        dest.page = from.page;
        dest.page_next = from.page_next;
        dest.page_previous = from.page_previous;
        dest.offset = from.offset;
        dest.limit = from.limit;
        dest.item = from.item;
        dest.guangChangHead = from.guangChangHead;
        return dest;
    }

    /**
     * More pages remain while page_count exceeds page, e.g. page 2 of 3 gives true and page 3 of 3
     * gives false.
     */
    public boolean canDoNext() {
        return page_count > page;
    }

    public UserList(UserListType type, GuangChang.Item item) {
        this.type = type;
        this.item = item;
    }

    public boolean isStartForResult = false;

}
