/*
 * Serves a UPnP ContentDirectory whose browse action answers every request with an empty DIDL
 * document and zero counts, whatever the object ID, flag, filter, range or sort order. Search is
 * handed unchanged to the Cling base class.
 */
package com.melnodex.oldboy.device.dlna.dms;

import org.fourthline.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.fourthline.cling.support.contentdirectory.ContentDirectoryException;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;

public class DmsContentDirectoryService extends AbstractContentDirectoryService {

    public DmsContentDirectoryService() {
    }

    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter,
                               long firstResult, long maxResults, SortCriterion[] orderby)
            throws ContentDirectoryException {

        DIDLContent d = new DIDLContent();

        try {
            // BrowseResult carries the generated DIDL XML plus the returned count and total
            // matches; both are 0 because the content holds no containers or items.
            return new BrowseResult(new DIDLParser().generate(d), 0, 0);
        } catch (Exception ex) {
            // If XML generation fails, the stack trace is printed and null is returned in place of
            // a ContentDirectoryException.
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public BrowseResult search(String containerId,
                               String searchCriteria,
                               String filter,
                               long firstResult,
                               long maxResults,
                               SortCriterion[] orderBy) throws ContentDirectoryException {

        return super.search(containerId, searchCriteria, filter, firstResult, maxResults, orderBy);
    }

}
