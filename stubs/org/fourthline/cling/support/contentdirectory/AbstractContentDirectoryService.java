// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): a ContentDirectory
// service; subclasses answer browse, and search is unsupported unless overridden.
package org.fourthline.cling.support.contentdirectory;

import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.fourthline.cling.support.model.SortCriterion;

public abstract class AbstractContentDirectoryService {
    /** UPnP error 708: unsupported or invalid search criteria. */
    public static final int UNSUPPORTED_OR_INVALID_SEARCH_CRITERIA = 708;

    public abstract BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
                                        long maxResults, SortCriterion[] orderby) throws ContentDirectoryException;

    public BrowseResult search(String containerId, String searchCriteria, String filter, long firstResult,
                               long maxResults, SortCriterion[] orderBy) throws ContentDirectoryException {
        throw new ContentDirectoryException(UNSUPPORTED_OR_INVALID_SEARCH_CRITERIA, "search is not supported");
    }
}
