/*
 * SAX handler that turns each document element into a SibDoc and stores it in a map. The key is
 * "default" when the default attribute is "true", otherwise the language attribute, or else the
 * locale. The element's text becomes the doc's name. A later element with the same key replaces
 * the earlier one.
 */
package com.garrobex.oobe.tctsib;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SibDocHandler extends DefaultHandler {
	private HashMap<String, SibDoc> mDocMap;
	private SibDoc mCurrentDoc;	
	public SibDocHandler(){
		mDocMap=new HashMap<String, SibDoc>();
	}
	public HashMap<String,SibDoc> getSibDocs(){
		return mDocMap;
	}
	@Override
    public void startElement(String uri, String localName,String qName, 
            Attributes attributes) throws SAXException {
        if ("document".equals(qName)) {
        	mCurrentDoc = new SibDoc();
        	mCurrentDoc.setLocale(attributes.getValue("locale"));
       	String isDefault = attributes.getValue("default");
        	// A blank or missing attribute keeps SibDoc's initial "false" or "", which decides the
        	// map key in endElement.
        	if(isDefault != null && !"".equals(isDefault)){
        		mCurrentDoc.setDefault(isDefault);
        	}
        	String language = attributes.getValue("language");
        	if(language != null && !"".equals(language)){
        		mCurrentDoc.setLanguage(language);
        	}
        }
    }
	@Override
    public void endElement(String uri, String localName, String qName)throws SAXException {
        if ("document".equals(qName)) {
        	String mDefault = mCurrentDoc.getDefault();
        	String language = mCurrentDoc.getLanguage();
        	String locale = mCurrentDoc.getLocale();
        	// Example: locale="en-rUS" language="en" is stored under "en", and without the
        	// language attribute it is stored under "en-rUS". A default of "true" overrides both.
        	if("true".equals(mDefault)){
        		mDocMap.put("default", mCurrentDoc);
        	}
        	else{
        		if(language != null && !"".equals(language)){
        			mDocMap.put(language, mCurrentDoc);
        		}
        		else{
        			mDocMap.put(locale, mCurrentDoc);
        		}
        	}
        }
    }
	 @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Whitespace-only text between elements is dropped; each nonblank chunk overwrites the
        // name of the current document.
        String content =new String(ch, start, length).trim();
        if(content!=null&&!"".equals(content)){
        	mCurrentDoc.setName(content);
        }
    }
}
