/*
 * Enumerates document kinds, each pairing a lookup key with the name of the asset manifest it is
 * read from. The variant placeholder in an asset name is replaced with the device's Build.PRODUCT
 * once, when the enum constants are initialized. getType maps a key string back to its constant.
 */
package com.garrobex.oobe.types;

import android.os.Build;

public class OOBEDocumentTypes
{
    final static String VARIANT_TAG = "<variant>";

    public enum DOCUMENT_TYPE
    {
        /**
         * value is the key matched by getType; SIB is the only constant whose asset name contains
         * VARIANT_TAG.
         */
        EULANEW("eulanew", "eulanew_manifest.xml"),EULA("eula", "eula_manifest.xml"), WARRANTY("warranty", "warranty_manifest.xml"), SIB("sib", "sib_<variant>_manifest.xml"),
        PRIVACY("privacy", ""), EULA_PREVIEW ("eula_preview", ""), CCL ("ccl", ""), TCTPPAPAC("tctppapac", "tctppapac_manifest.xml"), TCTPPCN("tctppcn", "tctppcn_manifest.xml"),
        TCTPPEU("tctppeu", "tctppeu_manifest.xml"), TCTPPUSA("tctppusa", "tctppusa_manifest.xml"), TCTPPRUS("tctpprus", "tctpprus_manifest.xml");

        public final String value;
        public final String assetName;

        DOCUMENT_TYPE(String value, String assetName)
        {
            this.value = value;
            // Substitution happens in the constructor, so assetName is fixed for the process. With
            // Build.PRODUCT "alpha", SIB's name becomes "sib_alpha_manifest.xml".
            if(assetName.contains(VARIANT_TAG))
            {
                this.assetName = assetName.replace(VARIANT_TAG, Build.PRODUCT);
            }
            else
            {
                this.assetName = assetName;
            }
        }

        /**
         * Matches with case-sensitive equals, so value must not be null, and any unmatched key
         * such as "Eula" or "unknown" falls back to EULA. Exact matching also keeps "eulanew" from
         * matching "eula".
         */
        public static DOCUMENT_TYPE getType(String value)
        {
            DOCUMENT_TYPE documentType = EULA;
            if(value.equals(EULA.value))
            {
                documentType = EULA;
            }
            else if(value.equals(WARRANTY.value))
            {
                documentType = WARRANTY;
            }
            else if(value.equals(SIB.value))
            {
                documentType = SIB;
            }
            else if(value.equals(PRIVACY.value))
            {
                documentType = PRIVACY;
            }
            else if(value.equals(EULA_PREVIEW.value))
            {
                documentType = EULA_PREVIEW;
            }
            else if(value.equals(CCL.value))
            {
                documentType = CCL;
            }
            else if(value.equals(EULANEW.value))
            {
                documentType = EULANEW;
            }
            else if(value.equals(TCTPPAPAC.value))
            {
                documentType = TCTPPAPAC;
            }
            else if(value.equals(TCTPPCN.value))
            {
                documentType = TCTPPCN;
            }
            else if(value.equals(TCTPPEU.value))
            {
                documentType = TCTPPEU;
            }
            else if(value.equals(TCTPPUSA.value))
            {
                documentType = TCTPPUSA;
            }
            else if(value.equals(TCTPPRUS.value))
            {
                documentType = TCTPPRUS;
            }

            return documentType;
        }
    }
}
