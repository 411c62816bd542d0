// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): the DIDL result of
// a browse with its counts.
package org.fourthline.cling.support.model;

public class BrowseResult {
    private final String result;
    private final long count;
    private final long totalMatches;

    public BrowseResult(String result, long count, long totalMatches) {
        this.result = result;
        this.count = count;
        this.totalMatches = totalMatches;
    }

    public String getResult() {
        return result;
    }

    /**
     * This returns a plain long, while Cling's getCount gives UnsignedIntegerFourBytes and
     * getCountLong gives the long.
     */
    public long getCount() {
        return count;
    }

    public long getTotalMatches() {
        return totalMatches;
    }
}
