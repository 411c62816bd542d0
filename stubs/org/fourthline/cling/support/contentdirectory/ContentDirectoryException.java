// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): a ContentDirectory
// error with its UPnP error code.
package org.fourthline.cling.support.contentdirectory;

/**
 * This extends plain Exception, while Cling's extends ActionException.
 */
public class ContentDirectoryException extends Exception {
    private final int errorCode;

    public ContentDirectoryException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
