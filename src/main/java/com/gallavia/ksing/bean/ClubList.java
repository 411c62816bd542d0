/*
 * An ordered list of clubs built from a JSON array, with paging state and optional header data for
 * display. parseClubList appends to the existing list without clearing it, so callers paging
 * through results keep earlier entries unless they call clear. canDoNext asks the Page whether
 * another request should be made.
 */
package com.gallavia.ksing.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubList implements Serializable
{
	private static final long serialVersionUID = 7015212083496989045L;

	public enum ClubListType
    {
        Search, TopHot, Normal
    };
    
    public Page mPage = new Page();
    public List<Club> mClubs = new ArrayList<Club>();
    public String mTitle = ""; 
    public GuangChang.Item item = null; 
    public GuangChang guangChangHead = null; 
    public String searchName = null; 
        
    /**
     * Set only by the constructor.
     */
    private ClubListType mType = ClubListType.Normal;
    
    public ClubList(ClubListType type)
    {
        mType = type;
    }
    
    public void add(Club club)
    {
        mClubs.add(club);
    }
    
    // 是否可以继续请求下一页
    public boolean canDoNext()
    {
        // A null page means paging is unknown, so no further request is made.
        if (mPage == null)
        {
            return false;
        }
        return mPage.hasMore();
    }
    
    public List<Club> getList()
    {
        return mClubs;
    }
    
    public Club get(int index)
    {
        // An index out of range returns null instead of throwing.
        if (index < 0 || index >= mClubs.size())
        {
            return null;
        }
        return mClubs.get(index);
    }
    
    public Club getLast()
    {
    	// Returns null for an empty list.
    	if(mClubs.size()>0)
    	{
    		return mClubs.get(mClubs.size() - 1); 
    	}
    	return null;
    }
    public int length()
    {
        return mClubs.size();
    }
    
    public void clear()
    {
        mClubs.clear();
    }
    
    public void parseClubList(JSONArray json)
    {
        // A null or empty array leaves the list unchanged.
        if (json == null || json.length() == 0)
        {
            return;
        }
        
        for (int i = 0; i < json.length(); i++)
        {
            JSONObject item = json.optJSONObject(i);
            // Non-object entries are skipped; each remaining one is parsed with its room data and
            // appended in array order.
            if (item == null)
            {
                continue;
            }
            Club tmpClub = new Club();
            tmpClub.parseClub(item);
            mClubs.add(tmpClub);
        }
    }
}
