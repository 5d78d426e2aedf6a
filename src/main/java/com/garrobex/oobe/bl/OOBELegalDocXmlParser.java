/*
 * Parses an XML index whose root is documents and whose document children carry locale,
 * displayText and version attributes and a text body naming one part asset, into a map from locale
 * to Document. Repeated document elements with the same locale merge into one Document whose parts
 * grow in file order, keeping the first element's displayText and version. parse owns and closes
 * the input stream and returns null on any parse or read error.
 */
package com.garrobex.oobe.bl;

import android.util.Xml;

import com.garrobex.oobe.utils.OOBELogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OOBELegalDocXmlParser {

    //// We don't use namespaces
    private static final String mNamespace = null;

    public Map<String, Document> parse(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root start tag, which readXmlFile requires to be documents; any other
            // root makes require throw XmlPullParserException, caught below.
            parser.nextTag();
            return readXmlFile(parser);
        } catch (XmlPullParserException ex) {
            OOBELogger.e("OOBELegalDocXmlParser.parse() --- XmlPullParserException " + ex.getMessage());
        } catch (IOException ex) {
            OOBELogger.e("OOBELegalDocXmlParser.parse() --- IOException " + ex.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                OOBELogger.e("OOBELegalDocXmlParser.parse() --- IOException " + ex.getMessage());
            }
        }
        // Reached only after an exception, so callers get null rather than an empty map.
        return null;
    }

    private Map<String, Document> readXmlFile(XmlPullParser parser) throws IOException, XmlPullParserException {
        Map<String, Document> entries = new HashMap<>();

        parser.require(XmlPullParser.START_TAG, mNamespace, "documents");
        // The loop ends at the first END_TAG reached at this level, normally the closing documents
        // tag; text and other non-start events between children are passed over by the continue.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            //We have document
            if (name.equals("document")) {
                String locale = parser.getAttributeValue(null, "locale");
                if (!"".equals(locale)) {
                    String displayText = parser.getAttributeValue(null, "displayText");
                    String version = parser.getAttributeValue(null, "version");
                    // readText advances one event and, for a text body, leaves the parser on that
                    // text, so the nextTag below lands on the document end tag.
                    String part = readText(parser);

                    // Example: two document elements with locale "fr-rFR" and bodies "a.txt" then
                    // "b.txt" give one entry with parts [a.txt, b.txt]; the second element's
                    // displayText and version are dropped.
                    Document existingDocument = entries.get(locale);

                    //Cases: 1) Update document - found locale then add new part
                    //       2) Add new document - did not find locale
                    if (null != existingDocument) {
                        //Add the part
                        existingDocument.parts.add(part);
                    } else {
                        Document document = new Document(displayText, version, part);
                        entries.put(locale, document);
                    }
                } else {
                    // A skipped document's text is read past too, so that nextTag finds its END_TAG.
                    readText(parser);
                }
                parser.nextTag();
            } else {
                // The unknown element is not consumed; the loop just continues with its next
                // event.
                OOBELogger.e("OOBELegalDocXmlParser.readXmlFile() --- I need to skip");
            }
        }
        return entries;
    }

    /**
     * Returns "" when the next event is not text, as for an element with no body.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
        }
        return result;
    }

    /**
     * parts is a mutable list so the parser can append later parts for the same locale.
     */
    public static class Document {
        public final String displayText;
        public final String version;
        public final List<String> parts;

        public Document(String displayText, String version, String part) {
            this.displayText = displayText;
            this.version = version;
            // Anonymous ArrayList subclass seeded with the first part.
            this.parts = new ArrayList<String>() {{
                add(part);
            }};
        }

        @Override
        public String toString() {
            // Parts are appended with no separator after each, e.g. "DOCUMENT =====> part 1
            // a.txtpart 2 b.txt displayText = X version = 1".
            StringBuilder toStrings = new StringBuilder();
            toStrings.append("DOCUMENT =====> ");
            int index = 1;
            for (String part : parts) {
                // Dump the part:
                toStrings.append("part ");
                toStrings.append(index++);
                toStrings.append(" ");
                toStrings.append(part);
            }
            toStrings.append(" displayText = ");
            toStrings.append(displayText);
            toStrings.append(" version = ");
            toStrings.append(version);
            return toStrings.toString();
        }
    }
}
