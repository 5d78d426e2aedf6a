/*
 * Serves legal and informational document text, split into parts held as a list of strings, by
 * document type for the device's current resource locale, through one shared instance. getInstance
 * swaps in the caller's context and rechecks the locale on every call, and setSelectedLocale
 * clears the cached lists when that locale changes, so the next read loads them again. Most types
 * are loaded through OOBELegalDocManager, PRIVACY is a URL built from a constant plus the locale,
 * and CCL comes from string resources. EULA, SIB, PRIVACY, CCL and the preview stay cached until a
 * locale change, while EULANEW, WARRANTY and the TCTPP types are fetched again on each read.
 */
package com.garrobex.oobe.models;

import android.content.Context;

import com.garrobex.oobe.R;
import com.garrobex.oobe.bl.OOBELegalDocManager;
import com.garrobex.oobe.bl.OOBELegalDocXmlParser.Document;
import com.garrobex.oobe.types.OOBEDocumentTypes.DOCUMENT_TYPE;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBELogger;

import java.util.ArrayList;
import java.util.List;

public class OOBEDocumentModel {

    /**
     * Tells callers how to treat each part: getContentType maps SIB to HTML, PRIVACY to URL and
     * every other handled type to TXT.
     */
    public static enum CONTENT_TYPE {
        HTML, TXT, URL
    }

    // Chars allowed to show in preview of EULA (up to 800)
    private static final int EULA_PREVIEW_LENGTH = 800;

    /**
     * The formatted locale is appended straight after "locale=", so this constant must end with
     * that query key.
     */
    private static final String LOCALIZED_PRIVACY_POLICY_URL = "http://www.vendor.example/app_includes/privacy/privacy-policy.shtml?locale=";

    /**
     * Created on the first getInstance call and shared afterwards; its context is replaced on
     * every getInstance call.
     */
    private static OOBEDocumentModel mInstance;
    private Context mContext;
    /**
     * Null until the first setSelectedLocale, so the first comparison never matches and always
     * sets the locale and clears the caches.
     */
    private String mSelectedLocale = null;
    private String mEulaVersion = null;
    private String mEulaNewVersion = null;

    private OOBELegalDocManager mLegalDocManager;

    /**
     * In the cached lists, null means not yet loaded for the current locale.
     */
    private List<String> mEulaContent;
    private List<String> mEulaContentPreview;
    private List<String> mEulaNewContent;
    private List<String> mSibContent;
    private List<String> mWarrantyContent;
    private List<String> mPrivacyContent;
    private List<String> mCclContent;
    private List<String> mTctPpApacContent;
    private List<String> mTctPpCnContent;
    private List<String> mTctPpEuContent;
    private List<String> mTctPpUsaContent;
    private List<String> mTctPpRusContent;

    /**
     * Because each call rechecks the locale, a language change between two calls clears the caches
     * before the next content read.
     */
    public static OOBEDocumentModel getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new OOBEDocumentModel(context);
        }

        mInstance.mContext = context;
        mInstance.setSelectedLocale();

        return mInstance;
    }

    /**
     * Only the context of the first call reaches OOBELegalDocManager; later contexts are used just
     * for locale, resources and the privacy URL.
     */
    private OOBEDocumentModel(Context context) {

        mLegalDocManager = OOBELegalDocManager.getInstance(context);
    }

    /**
     * Any exception from a getter gives 0 parts, for example size() on the null that
     * getEulaPreview returns when EULANEW has no content; types not listed also give 0.
     */
    public int getNumContentParts(DOCUMENT_TYPE docType) {
        int numParts = 0;

        try {
            switch (docType) {

                case EULA:
                    numParts = getEulaContent().size();
                    break;
                case EULA_PREVIEW:
                    numParts = getEulaPreview().size();
                    break;
                case EULANEW:
                    numParts = getEulaNewContent().size();
                    break;
                case SIB:
                    numParts = getSibContent().size();
                    break;
                case WARRANTY:
                    numParts = getWarrantyContent().size();
                    break;

                case PRIVACY:
                    numParts = getPrivacyContent().size();
                    break;
                case CCL:
                    numParts = getCclContent().size();
                    break;
                case TCTPPAPAC:
                    numParts = getTctPpApacContent().size();
                    break;
                case TCTPPCN:
                    numParts = getTctPpCnContent().size();
                    break;
                case TCTPPEU:
                    numParts = getTctPpEuContent().size();
                    break;
                case TCTPPUSA:
                    numParts = getTctPpUsaContent().size();
                    break;
                case TCTPPRUS:
                    numParts = getTctPpRusContent().size();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            numParts = 0;
        }

        return numParts;
    }

    /**
     * Returns "" when the list is null or the index is past its end; contentIndex must not be
     * negative, since only the upper bound is checked before List.get.
     */
    public String getContent(DOCUMENT_TYPE docType, int contentIndex) {

        String content = "";

        List<String> contentList = getContent(docType);

        if (contentList != null && contentIndex < contentList.size()) {
            content = contentList.get(contentIndex);
        }

        return content;
    }

    /**
     * Types not listed give null, and unlike getNumContentParts, exceptions from the getters are
     * not caught here.
     */
    public List<String> getContent(DOCUMENT_TYPE docType) {
        List<String> returnContent = null;

        switch (docType) {
            case EULA:
                returnContent = getEulaContent();
                break;
            case EULA_PREVIEW:
                returnContent = getEulaPreview();
                break;
            case EULANEW:
                returnContent = getEulaNewContent();
                break;
            case SIB:
                returnContent = getSibContent();
                break;
            case WARRANTY:
                returnContent = getWarrantyContent();
                break;
            case PRIVACY:
                returnContent = getPrivacyContent();
                break;
            case CCL:
                returnContent = getCclContent();
                break;
            case TCTPPAPAC:
                returnContent = getTctPpApacContent();
                break;
            case TCTPPCN:
                returnContent = getTctPpCnContent();
                break;
            case TCTPPEU:
                returnContent = getTctPpEuContent();
                break;
            case TCTPPUSA:
                returnContent = getTctPpUsaContent();
                break;
            case TCTPPRUS:
                returnContent = getTctPpRusContent();
                break;
            default:
                break;
        }

        return returnContent;
    }

    /**
     * Types not listed in the switch give null.
     */
    public CONTENT_TYPE getContentType(DOCUMENT_TYPE docType) {
        CONTENT_TYPE returnType = null;

        switch (docType) {
            case CCL:
            case EULA:
            case EULANEW:
            case EULA_PREVIEW:
            case WARRANTY:
            case TCTPPCN:
            case TCTPPEU:
            case TCTPPAPAC:
            case TCTPPRUS:
            case TCTPPUSA:
                returnType = CONTENT_TYPE.TXT;
                break;
            case SIB:
                returnType = CONTENT_TYPE.HTML;
                break;
            case PRIVACY:
                returnType = CONTENT_TYPE.URL;
                break;
            default:
                break;
        }

        return returnType;
    }

    public String getSelectedLocale() {
        return mSelectedLocale;
    }

    /**
     * Calling getEulaContent first makes sure the version was loaded for the current locale; it is
     * "" when no EULA document exists.
     */
    public String getEulaVersion() {
        getEulaContent();

        return mEulaVersion;
    }

    /**
     * The preview is built once from the EULANEW parts and kept until a locale change, even though
     * EULANEW itself is fetched again on every call here; if that fetch gives null, the preview is
     * dropped and null is returned.
     */
    private List<String> getEulaPreview() {
        getEulaNewContent();

        if (mEulaNewContent == null) {
            mEulaContentPreview = null;
        } else if (mEulaContentPreview == null) {
            mEulaContentPreview = new ArrayList<String>();
            for (String content : mEulaNewContent) {
                // Each part is cut to at most 800 characters: a 1200-character part becomes its
                // first 800, a 300-character part stays whole.
                mEulaContentPreview.add(content.substring(0,
                        content.length() > EULA_PREVIEW_LENGTH ? EULA_PREVIEW_LENGTH : content.length()));
            }
        }

        return mEulaContentPreview;
    }

    /**
     * The version and the content are loaded together only when the list is null, so they stay
     * consistent until setSelectedLocale clears them.
     */
    private List<String> getEulaContent() {

        if (mEulaContent == null) {
            OOBELogger.d("getting new eula");
            Document doc = mLegalDocManager.getDocument(mSelectedLocale, DOCUMENT_TYPE.EULA);
            mEulaVersion = doc == null ? "" : doc.version;
            mEulaContent = mLegalDocManager.getDocumentContent(mSelectedLocale, DOCUMENT_TYPE.EULA);
        }

        return mEulaContent;
    }

    /**
     * Not cached: every call asks the manager again for both the document and its content.
     */
    private List<String> getEulaNewContent() {
        OOBELogger.d("getting new eulanew");
        Document doc = mLegalDocManager.getDocument(mSelectedLocale, DOCUMENT_TYPE.EULANEW);
        mEulaNewVersion = doc == null ? "" : doc.version;
        mEulaNewContent = mLegalDocManager.getDocumentContent(mSelectedLocale, DOCUMENT_TYPE.EULANEW);

        return mEulaNewContent;
    }

    private List<String> getSibContent() {

        if (mSibContent == null) {
            OOBELogger.d("getting new sib");
            mSibContent = mLegalDocManager.getDocumentContent(mSelectedLocale, DOCUMENT_TYPE.SIB);
        }

        return mSibContent;
    }

    /**
     * Fetched again on every call, so a cache reset is not needed for this type.
     */
    private List<String> getWarrantyContent() {
        OOBELogger.d("getting new warranty");

        mWarrantyContent = mLegalDocManager.getDocumentContent(mSelectedLocale, DOCUMENT_TYPE.WARRANTY);

        return mWarrantyContent;
    }

    /**
     * Holds a single part, the URL; the locale is read from mContext at build time, not from
     * mSelectedLocale.
     */
    private List<String> getPrivacyContent() {

        if (mPrivacyContent == null) {
            StringBuilder privacyPolicyUrlSb = new StringBuilder(LOCALIZED_PRIVACY_POLICY_URL);
            privacyPolicyUrlSb.append(OOBEDeviceData.getFormattedLocale(mContext));
            OOBELogger.d("privacy policy url=" + privacyPolicyUrlSb);
            mPrivacyContent = new ArrayList<String>();
            mPrivacyContent.add(privacyPolicyUrlSb.toString());
        }

        return mPrivacyContent;
    }

    /**
     * On an AT&T OEM partition a second resource paragraph is appended after a blank line, giving
     * still one part.
     */
    private List<String> getCclContent() {

        if (mCclContent == null) {
            OOBELogger.d("getting new ccl");
            mCclContent = new ArrayList<String>();
            String cclContent = mContext.getResources().getString(R.string.ccl_learn_more_text);
            if (OOBEDeviceData.isATTOEMPartition()){
                  cclContent = cclContent + "\n\n" +  mContext.getResources().getString(R.string.ccl_learn_more_text_att);
            }
            mCclContent.add(cclContent);
        }

        return mCclContent;
    }

    /**
     * Like the other TCTPP getters, fetched on every call; the getDocument result is not kept,
     * only the content list is stored.
     */
    private List<String> getTctPpApacContent() {

        mLegalDocManager.getDocument(mSelectedLocale, DOCUMENT_TYPE.TCTPPAPAC);
        mTctPpApacContent = mLegalDocManager.getDocumentContent(mSelectedLocale, DOCUMENT_TYPE.TCTPPAPAC);

        return mTctPpApacContent;
    }

    private List<String> getTctPpCnContent() {

        mLegalDocManager.getDocument(mSelectedLocale, DOCUMENT_TYPE.TCTPPCN);
        mTctPpCnContent = mLegalDocManager.getDocumentContent(mSelectedLocale, DOCUMENT_TYPE.TCTPPCN);

        return mTctPpCnContent;
    }

    private List<String> getTctPpEuContent() {

        mLegalDocManager.getDocument(mSelectedLocale, DOCUMENT_TYPE.TCTPPEU);
        mTctPpEuContent = mLegalDocManager.getDocumentContent(mSelectedLocale, DOCUMENT_TYPE.TCTPPEU);

        return mTctPpEuContent;
    }

    private List<String> getTctPpUsaContent() {

        mLegalDocManager.getDocument(mSelectedLocale, DOCUMENT_TYPE.TCTPPUSA);
        mTctPpUsaContent = mLegalDocManager.getDocumentContent(mSelectedLocale, DOCUMENT_TYPE.TCTPPUSA);

        return mTctPpUsaContent;
    }
    private List<String> getTctPpRusContent() {

        mLegalDocManager.getDocument(mSelectedLocale, DOCUMENT_TYPE.TCTPPRUS);
        mTctPpRusContent = mLegalDocManager.getDocumentContent(mSelectedLocale, DOCUMENT_TYPE.TCTPPRUS);

        return mTctPpRusContent;
    }


    /**
     * Maps the device's formatted locale to a resource locale name; when it differs from the
     * stored one, the cached lists and the EULA version are cleared so the next reads load the new
     * language. The lists that are fetched on each read are not part of this reset.
     */
    private void setSelectedLocale() {
        String resLocaleName = OOBEDeviceData.getResourceLocaleName(OOBEDeviceData.getFormattedLocale(mContext));

        if (!resLocaleName.equals(mSelectedLocale)) {

            mEulaVersion = "";
            mEulaContentPreview = null;
            mEulaContent = null;
            mSibContent = null;
            mWarrantyContent = null;
            mPrivacyContent = null;
            mCclContent = null;
            mSelectedLocale = resLocaleName;

            OOBELogger.d("mSelectedLocale=" + mSelectedLocale);
        }
    }
}
