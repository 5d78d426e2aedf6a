/*
 * Loads legal document metadata once, in the private constructor, by parsing one asset per
 * document type from the BB_RESOURCES package into a map keyed by locale string, and keeps one map
 * per type. getDocument picks the map for a type, looks up the exact locale and, on a miss, falls
 * back to a per-type default locale. getDocumentContent resolves a Document the same way and then
 * reads each of its part assets into one string per part. All asset reads go through the Context
 * kept when getInstance first builds the manager.
 */
package com.garrobex.oobe.bl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.garrobex.oobe.types.OOBEDocumentTypes;
import com.garrobex.oobe.utils.OOBELogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class OOBELegalDocManager {
    /**
     * Created lazily by getInstance; after the first call, later Context arguments are ignored and
     * the first Context serves every later asset read.
     */
    private static OOBELegalDocManager mInstance = null;
    /**
     * Package whose resources and assets hold the legal documents; both the asset opens and the
     * identifier lookup go through it.
     */
    private final static String BB_RESOURCES = "com.garrobex.resources";
    /**
     * Fallback key used when the requested locale has no exact entry and no language-specific
     * default applies.
     */
    public static final String DEFAULT_LOCALE = "en-rUS";
    /**
     * Each map is filled once in the constructor and not replaced afterwards; it is empty if the
     * package or asset could not be opened, and null if the asset opened but its XML failed to
     * parse.
     */
    private Map<String, OOBELegalDocXmlParser.Document> mEulaMetaData;
    private Map<String, OOBELegalDocXmlParser.Document> mWarrantyMetaData;
    private Map<String, OOBELegalDocXmlParser.Document> mSibMetaData;
    private Map<String, OOBELegalDocXmlParser.Document> mEulaNewMetaData;
    private Map<String, OOBELegalDocXmlParser.Document> mTctPpApacMetaData;
    private Map<String, OOBELegalDocXmlParser.Document> mTctPpCnMetaData;
    private Map<String, OOBELegalDocXmlParser.Document> mTctPpEuMetaData;
    private Map<String, OOBELegalDocXmlParser.Document> mTctPpUsaMetaData;
    private Map<String, OOBELegalDocXmlParser.Document> mTctPpRusMetaData;
    private Context mContext;

    /**
     * Returns the single shared manager, building it, and so parsing every document asset, on the
     * first call.
     */
    public static OOBELegalDocManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OOBELegalDocManager(context);
        }
        return mInstance;
    }

    private OOBELegalDocManager(Context context) {
        mContext = context;
        // Each call opens and parses one asset, so construction does all the file work up front
        // and getDocument only does map lookups.
        mEulaMetaData = getDocumentMetaData(OOBEDocumentTypes.DOCUMENT_TYPE.EULA);
        mWarrantyMetaData = getDocumentMetaData(OOBEDocumentTypes.DOCUMENT_TYPE.WARRANTY);
        mSibMetaData = getDocumentMetaData(OOBEDocumentTypes.DOCUMENT_TYPE.SIB);

        mEulaNewMetaData = getDocumentMetaData(OOBEDocumentTypes.DOCUMENT_TYPE.EULANEW);
        mTctPpApacMetaData = getDocumentMetaData(OOBEDocumentTypes.DOCUMENT_TYPE.TCTPPAPAC);
        mTctPpCnMetaData = getDocumentMetaData(OOBEDocumentTypes.DOCUMENT_TYPE.TCTPPCN);
        mTctPpEuMetaData = getDocumentMetaData(OOBEDocumentTypes.DOCUMENT_TYPE.TCTPPEU);
        mTctPpUsaMetaData = getDocumentMetaData(OOBEDocumentTypes.DOCUMENT_TYPE.TCTPPUSA);
        mTctPpRusMetaData = getDocumentMetaData(OOBEDocumentTypes.DOCUMENT_TYPE.TCTPPRUS);
    }

    /**
     * getIdentifier returns 0 when no array of that name exists in the package, and getStringArray
     * then throws Resources.NotFoundException.
     */
    private String[] getFileNames(final Resources resource, final String stringArrayName) {
        //We already know our resource so use them directly
        int stringArrayId = resource.getIdentifier(stringArrayName, "array", BB_RESOURCES);
        return resource.getStringArray(stringArrayId);
    }

    /**
     * Throws NameNotFoundException if the BB_RESOURCES package is not installed; callers catch and
     * log it.
     */
    private Resources getResource(final Context context) throws PackageManager.NameNotFoundException {
        return context.getApplicationContext().getPackageManager().getResourcesForApplication(BB_RESOURCES);
    }

    private Map<String, OOBELegalDocXmlParser.Document> getDocumentMetaData(OOBEDocumentTypes.DOCUMENT_TYPE document_type) {
        // Starting with an empty map means a missing package or asset yields an empty map, while a
        // parse failure replaces it with the null the parser returns.
        Map<String, OOBELegalDocXmlParser.Document> parsedXml = new HashMap<>();
        try {
            InputStream inputStream = getResource(mContext).getAssets().open(document_type.assetName);
            OOBELegalDocXmlParser parser = new OOBELegalDocXmlParser();
            // The parser closes the stream in all cases, so it is not closed here.
            parsedXml = parser.parse(inputStream);
        } catch (PackageManager.NameNotFoundException ex) {
            OOBELogger.e("exception=" + ex);
        } catch (IOException ex) {
            OOBELogger.e("exception=" + ex);
        }

        return parsedXml;
    }

    //find and return the document of type document_type in locale
    public OOBELegalDocXmlParser.Document getDocument(final String locale, OOBEDocumentTypes.DOCUMENT_TYPE document_type) {
        OOBELegalDocXmlParser.Document document = null;

        // Splits e.g. "fr-rCA" into ["fr", "rCA"]; a locale with no dash such as "fr" gives a
        // one-element array, so the language is element 0 either way.
        String mLocale[] = locale.split("-");
        String mLanguage;

        //set default to US
        String mDefaultLocale = DEFAULT_LOCALE;
        if (mLocale != null && mLocale.length >= 1) {
            mLanguage = mLocale[0];
            switch (document_type) {
                case EULANEW:
                    if (mLanguage.equals("es")) {
                        mDefaultLocale = "es-rES";
                    } else if (mLanguage.equals("fr")) {
                        mDefaultLocale = "fr-rFR";
                    } else if (mLanguage.equals("de")) {
                        mDefaultLocale = "de-rDE";
                    } else if (mLanguage.equals("it")) {
                        mDefaultLocale = "it-rIT";
                    } //default to DEFAULT_LOCALE for other cases
                    break;
                // Same mapping as EULANEW plus "el" to "el-rGR"; e.g. "el-rCY" falls back to
                // "el-rGR" for WARRANTY but to en-rUS for EULANEW.
                case WARRANTY:
                    if (mLanguage.equals("es")) {
                        mDefaultLocale = "es-rES";
                    } else if (mLanguage.equals("fr")) {
                        mDefaultLocale = "fr-rFR";
                    } else if (mLanguage.equals("de")) {
                        mDefaultLocale = "de-rDE";
                    } else if (mLanguage.equals("it")) {
                        mDefaultLocale = "it-rIT";
                    } else if (mLanguage.equals("el")) {
                        mDefaultLocale = "el-rGR";
                    } //default to DEFAULT_LOCALE for other cases
                    break;
            }
        }

        // Exact match on the full locale string comes first, then the fallback; keys are the
        // locale attributes from the XML, so the match is case-sensitive and must equal that text
        // exactly.
        switch (document_type) {
            case EULA:
                if (null != mEulaMetaData) {
                    document = mEulaMetaData.get(locale);
                    if (null == document) {
                        //use default
                        document = mEulaMetaData.get(DEFAULT_LOCALE);
                    }
                }
                break;
            case WARRANTY:
                // Trace: locale "fr-rCA" with WARRANTY misses here, then finds "fr-rFR", which was
                // set above from language "fr".
                if (null != mWarrantyMetaData) {
                    document = mWarrantyMetaData.get(locale);
                    if (null == document) {
                        //use default
                        document = mWarrantyMetaData.get(mDefaultLocale);
                    }
                }
                break;
            case SIB:
                if (null != mSibMetaData) {
                    document = mSibMetaData.get(locale);
                    if (null == document) {
                        //use default
                        document = mSibMetaData.get(DEFAULT_LOCALE);
                    }
                }
                break;
            case EULANEW:
                if (null != mEulaNewMetaData) {
                    document = mEulaNewMetaData.get(locale);
                    // Logs at error level on every lookup, whether or not the exact locale was
                    // found.
                    OOBELogger.e("doc null:"+(document==null));
                    if (null == document) {
                        //use default
                        document = mEulaNewMetaData.get(mDefaultLocale);
                    }
                }
                break;
            case TCTPPAPAC:
                if (null != mTctPpApacMetaData) {
                    document = mTctPpApacMetaData.get(locale);
                    OOBELogger.e("doc null:"+(document==null));
                    if (null == document) {
                        //use default
                        document = mTctPpApacMetaData.get(DEFAULT_LOCALE);
                    }
                }
                break;
            case TCTPPCN:
                if (null != mTctPpCnMetaData) {
                    document = mTctPpCnMetaData.get(locale);
                    OOBELogger.e("doc null:"+(document==null));
                    if (null == document) {
                        //use default
                        document = mTctPpCnMetaData.get(DEFAULT_LOCALE);
                    }
                }
                break;
            case TCTPPEU:
                if (null != mTctPpEuMetaData) {
                    document = mTctPpEuMetaData.get(locale);
                    OOBELogger.e("doc null:"+(document==null));
                    if (null == document) {
                        //use default
                        document = mTctPpEuMetaData.get(DEFAULT_LOCALE);
                    }
                }
                break;
            case TCTPPRUS:
                if (null != mTctPpRusMetaData) {
                    document = mTctPpRusMetaData.get(locale);
                    OOBELogger.e("doc null:"+(document==null));
                    if (null == document) {
                        //use default
                        document = mTctPpRusMetaData.get(DEFAULT_LOCALE);
                    }
                }
                break;
            case TCTPPUSA:
                if (null != mTctPpUsaMetaData) {
                    document = mTctPpUsaMetaData.get(locale);
                    OOBELogger.e("doc null:"+(document==null));
                    if (null == document) {
                        //use default
                        document = mTctPpUsaMetaData.get(DEFAULT_LOCALE);
                    }
                }
                break;

        }

        // A null here means the type's map was null or held neither the requested nor the fallback
        // locale.
        if (null == document) {
            OOBELogger.e("missing document=" + document_type);
        }

        return document;
    }

    //Returns content of the document of type document_type in locale
    public List<String> getDocumentContent(final String locale, OOBEDocumentTypes.DOCUMENT_TYPE document_type) {
        List<String> documentContent = null;
        OOBELegalDocXmlParser.Document document = getDocument(locale, document_type);
        if (document != null) {
            documentContent = getDocumentContent(locale, document);
        }
        return documentContent;
    }

    /**
     * Returns null only if the package cannot be opened; an IOException on a later part returns
     * the parts read before it, so the list can be shorter than document.parts.
     */
    private List<String> getDocumentContent(final String locale, final OOBELegalDocXmlParser.Document document) {
        List<String> content = null;
        try {
            Resources resource = getResource(mContext);
            content = new ArrayList<>();
            for (String part : document.parts) {
                //read part from assets
                InputStream inputStream = resource.getAssets().open(part);

                //"\\A" as delimiter reads the whole stream as one token
                Scanner s = new Scanner(inputStream).useDelimiter("\\A");
                // An empty asset has no token, so it contributes an empty string and keeps list
                // positions aligned with document.parts.
                final String mPartContent = s.hasNext() ? s.next() : "";
                // Closing the Scanner also closes the asset stream it wraps.
                s.close();

                content.add(mPartContent);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            OOBELogger.e("exception=" + ex);
        } catch (IOException ex) {
            OOBELogger.e("exception=" + ex);
        }
        return content;
    }
}
