/*
 * Mutable holder for one page element: the constructor stores each field as given and starts
 * mItems as an empty list to be filled separately. Serializing it succeeds only if mValue, typed
 * as Object, is itself serializable.
 */
package com.garrobex.oobe.types;

import java.io.Serializable;
import java.util.ArrayList;

public class VZWCloudElement implements Serializable {
    public String mType;
    public String mContent;
    public String mPageIndex;
    public String mLabel;
    public Object mValue;
    public String mId;
    public String mInputType;
    public String mButtonText;
    public String mHeader;
    public String mPositiveButton;
    public String mNegativeButton;
    public String mLink;

    /**
     * Not set by the constructor; callers add entries after construction.
     */
    public ArrayList<String> mItems;


    public VZWCloudElement(String type, String content, String pageIndex, String label, Object value, String id, String inputType,
                           String buttonText, String header, String positiveButton, String negativeButton, String link) {
        this.mType = type;
        this.mContent = content;
        this.mPageIndex = pageIndex;
        this.mLabel = label;
        this.mValue = value;
        this.mId = id;
        this.mInputType = inputType;
        this.mButtonText = buttonText;
        this.mHeader = header;
        this.mPositiveButton = positiveButton;
        this.mNegativeButton = negativeButton;
        this.mLink = link;
        mItems = new ArrayList<String>();
    }
}
