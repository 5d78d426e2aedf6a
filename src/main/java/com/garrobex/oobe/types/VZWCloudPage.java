/*
 * Groups the elements of one page with its header and the indices of the pages before and after
 * it, and is Serializable together with its VZWCloudElement list.
 */
package com.garrobex.oobe.types;

import java.io.Serializable;
import java.util.ArrayList;

public class VZWCloudPage implements Serializable {
    private String mPageHeader;
    /**
     * The next and back indices start as empty strings rather than null, while the header stays
     * null until setPageHeader is called.
     */
    private String mNextPageIndex = "";
    private String mBackPageIndex = "";
    public ArrayList<VZWCloudElement> mElements;

    public VZWCloudPage() {
        mElements = new ArrayList<VZWCloudElement>();
    }

    public void setPageHeader(String header) {
        mPageHeader = header;
    }

    public String getPageHeader() {
        return mPageHeader;
    }

    public void setNextPageIndex(String index) {
        mNextPageIndex = index;
    }

    public String getNextPageIndex() {
        return mNextPageIndex;
    }

    public void setBackPageIndex(String index) {
        mBackPageIndex = index;
    }

    public String getBackPageIndex() {
        return mBackPageIndex;
    }

    /**
     * Checks for null because mElements is public and may be replaced; an empty list also counts
     * as having no elements.
     */
    public boolean hasElements() {
        return mElements != null && mElements.size() > 0;
    }
}
