/*
 * SAX handler that collects each index element into a SibIndex, keeping document order, which
 * SibHelper relies on when it takes the first match. Each entry takes its model, oem, auth, ram
 * and rom attributes, which are null when absent. The element's text becomes the entry's name.
 * getSibIndexes returns the handler's own list.
 */
package com.garrobex.oobe.tctsib;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SibIndexHandler extends DefaultHandler {
	private List<SibIndex> mIndexes;
	private SibIndex mCurrentIndex;	
	public SibIndexHandler(){
		mIndexes=new ArrayList<SibIndex>();
	}
	public List<SibIndex> getSibIndexes(){
		return mIndexes;
	}
	@Override
    public void startElement(String uri, String localName,String qName, 
            Attributes attributes) throws SAXException {
        if ("index".equals(qName)) {
        	mCurrentIndex = new SibIndex();
        	mCurrentIndex.setModel(attributes.getValue("model"));
        	mCurrentIndex.setOEM(attributes.getValue("oem"));
        	mCurrentIndex.setAuth(attributes.getValue("auth"));
        	mCurrentIndex.setRam(attributes.getValue("ram"));
        	mCurrentIndex.setRom(attributes.getValue("rom"));
        }
    }
	@Override
    public void endElement(String uri, String localName, String qName)throws SAXException {
        if ("index".equals(qName)) {
        	mIndexes.add(mCurrentIndex);
        	// Clearing the current entry makes characters() ignore text that falls between or
        	// after index elements.
        	mCurrentIndex = null;
        }
    }
	 @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Whitespace-only text and text outside an index are skipped; nonblank pieces of an
        // index's text are joined into its name.
        String content =new String(ch, start, length).trim();
        if(content!=null&&!"".equals(content)&&mCurrentIndex!=null){
        	// Chunks are appended, so text delivered as "sib_" and then "a.xml" yields the name
        	// "sib_a.xml".
        	mCurrentIndex.setName(mCurrentIndex.getName() == null ? content : mCurrentIndex.getName() + content);
        }
    }
}
