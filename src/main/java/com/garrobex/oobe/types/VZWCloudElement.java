package com.garrobex.oobe.types;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One element of a page. All fields are public and mutable. Java serialization needs mValue to
 * hold a Serializable object or null at runtime.
 */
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

    public ArrayList<String> mItems;


    public VZWCloudElement(String Type, String Content, String PageIndex, String Label, Object Value, String Id, String inputType,
                           String buttonText, String header, String positiveButton, String negativeButton, String link) {
        this.mType = Type;
        this.mContent = Content;
        this.mPageIndex = PageIndex;
        this.mLabel = Label;
        this.mValue = Value;
        this.mId = Id;
        this.mInputType = inputType;
        this.mButtonText = buttonText;
        this.mHeader = header;
        this.mPositiveButton = positiveButton;
        this.mNegativeButton = negativeButton;
        this.mLink = link;
        // mItems always starts empty rather than null. Callers fill it after construction.
        mItems = new ArrayList<String>();
    }
}
