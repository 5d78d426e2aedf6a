/*
 * Parses an XML reply held in a string into a flat map of element text and hands that map to an
 * XMLCallBack. parse picks one of three SAX handlers by request type and streams the string
 * through a SAXParser. Each handler gathers the text of the elements it tracks into its own map
 * and delivers it from endDocument. If the parser cannot be built, the XML is malformed or reading
 * fails, parseFailed delivers a map with errorCode "-1" instead, so callers see a failed parse as
 * that code.
 */
package com.garrobex.oobe.vzw.http;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResultModel {

	/**
	 * Each call returns a new instance, and each parse call builds its own handler and map, so
	 * maps from different replies never mix.
	 */
	public static ResultModel getInstance() {
		return new ResultModel();
	}

	/**
	 * Called on the same thread that called parse, because SAXParser.parse runs synchronously; the
	 * map comes from a handler's endDocument or from parseFailed.
	 */
	public interface XMLCallBack {
		void onResult(HashMap<String, String> result);
	}

	/**
	 * type is matched exactly against "LookupOrder", "ValidateCustomer" and "ReleaseOrder" and
	 * decides which element names end up in the map.
	 */
	public void parse(String xml, String type, XMLCallBack callBack) {
		DefaultHandler handler = null;

		if (type.equals("LookupOrder")) {
			handler = new LookupHandler(callBack);
		} else if (type.equals("ValidateCustomer")) {
			handler = new ValidateHandler(callBack);
		} else if (type.equals("ReleaseOrder")) {
			handler = new ReleaseHandler(callBack);
		}

		// A new factory per call, left at its defaults, so the parser is not namespace aware;
		// handlers therefore match elements by their qualified name, and a prefixed tag such as
		// "ns:errorCode" would not match.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			parser = factory.newSAXParser();
			parser.parse(is, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			parseFailed(callBack);
		} catch (SAXException e) {
			e.printStackTrace();
			parseFailed(callBack);
		} catch (IOException e) {
			e.printStackTrace();
			parseFailed(callBack);
		}

	}

	/** A reply that cannot be parsed is reported the way a failed request is: errorCode "-1". */
	private void parseFailed(XMLCallBack callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("errorCode", "-1");
		map.put("errorMessage", "PARSE");
		callBack.onResult(map);
	}

	/**
	 * Collects the lookup reply fields. A key is put only when its element closes in the reply, so
	 * an element the reply leaves out has no key in the map.
	 */
	private class LookupHandler extends DefaultHandler {
		XMLCallBack mCallBack;

		public LookupHandler(XMLCallBack mCallBack) {
			this.mCallBack = mCallBack;
		}

		/**
		 * Text buffer for the element being read; it is cleared when a tracked element opens and
		 * read when that element closes.
		 */
		String temString = "";

		/**
		 * Remembers that 001 was seen, so that a later 002 is not put over it.
		 */
		String securityQuestionIDHis = "";

		String errorCode = "";
		String orderFound = "";
		String accountRestricted = "";
		HashMap<String, String> resultMap = new HashMap<String, String>();

		@Override
		public void startDocument() throws SAXException {
			Log.e("test", "start parse xml");
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String elementName,
				Attributes attributes) throws SAXException {
			Log.e("start", localName + " " + elementName);
			// Clearing here drops whitespace or text gathered between elements, so the value read
			// at the matching end tag is only this element's own content.
			if (elementName.equals("requestID")) {
				temString = "";
			} else if (elementName.equals("correlationID")) {
				temString = "";
			} else if (elementName.equals("errorCode")) {
				temString = "";
			} else if (elementName.equals("orderFound")) {
				temString = "";
			} else if (elementName.equals("securityQuestionID")) {
				temString = "";
			} else if (elementName.equals("accountRestricted")) {
				temString = "";
			} else if (elementName.equals("orderType")) {
				temString = "";
			}

			super.startElement(uri, localName, elementName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String elementName)
				throws SAXException {
			Log.e("end", localName + " " + elementName);
			if (elementName.equals("requestID")) {
				resultMap.put("requestID", temString);
			} else if (elementName.equals("correlationID")) {
				resultMap.put("correlationID", temString);
			} else if (elementName.equals("errorCode")) {
				resultMap.put("errorCode", temString);
			} else if (elementName.equals("orderFound")) {
				resultMap.put("orderFound", temString);
			} else if (elementName.equals("service")) {
				// nothing is recorded for the service element
			} else if (elementName.equals("securityQuestionID")) {
				// question 001 takes precedence over 002 once it has been seen
				String securityQuestionID = temString;
				// Worked example: for a reply listing 002 and then 001, the map ends at 001 by
				// overwrite; for 001 and then 002, it stays 001 because securityQuestionIDHis
				// blocks the second put. Any value other than these two is never recorded.
				if (securityQuestionID.equals("001")) {
					resultMap.put("securityQuestionID", "001");
					securityQuestionIDHis = securityQuestionID;
				} else if (securityQuestionID.equals("002")
						&& !securityQuestionIDHis.equals("001")) {
					resultMap.put("securityQuestionID", "002");
				}
			} else if (elementName.equals("accountRestricted")) {
				resultMap.put("accountRestricted", temString);
			} else if (elementName.equals("orderType")) {
				resultMap.put("orderType", temString);
			}
			super.endElement(uri, localName, elementName);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			Log.e("characters", new String(ch, start, length));
			// SAX may split one element's text across several calls, so pieces are appended rather
			// than assigned; if "000" and then "00" arrive, the buffer holds "00000".
			temString += new String(ch, start, length);
			super.characters(ch, start, length);
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			// Delivery happens only after the whole document has parsed; a SAXException raised
			// earlier stops parsing before this point, and parse then reports errorCode "-1"
			// instead.
			mCallBack.onResult(resultMap);
		}

	}

	/**
	 * Keeps only customerValidated and errorCode from a validate reply, using the same
	 * clear-on-start and append-on-characters buffering as LookupHandler.
	 */
	private class ValidateHandler extends DefaultHandler {
		XMLCallBack mCallBack;

		public ValidateHandler(XMLCallBack mCallBack) {
			this.mCallBack = mCallBack;
		}

		String temString = "";
		String customerValidated = "";
		HashMap<String, String> resultMap = new HashMap<String, String>();

		@Override
		public void startDocument() throws SAXException {
			Log.e("test", "start parse xml");
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String elementName,
				Attributes attributes) throws SAXException {
			Log.e("start", localName + " " + elementName);
			if (elementName.equals("customerValidated") || elementName.equals("errorCode")) {
				temString = "";
			}
			super.startElement(uri, localName, elementName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String elementName)
				throws SAXException {
			Log.e("end", localName + " " + elementName);
			if (elementName.equals("customerValidated")) {
				resultMap.put("customerValidated", temString);
			} else if (elementName.equals("errorCode")) {
				// VZWHttpService routes the validate reply by its errorCode.
				resultMap.put("errorCode", temString);
			}
			super.endElement(uri, localName, elementName);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			Log.e("characters", new String(ch, start, length));
			temString += new String(ch, start, length);
			super.characters(ch, start, length);
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			mCallBack.onResult(resultMap);
		}

	}

	/**
	 * Keeps only errorCode, so the outcome of a release reply is judged from that single value.
	 */
	private class ReleaseHandler extends DefaultHandler {
		XMLCallBack mCallBack;

		public ReleaseHandler(XMLCallBack mCallBack) {
			this.mCallBack = mCallBack;
		}

		String temString = "";
		String errorCode = "";
		HashMap<String, String> resultMap = new HashMap<String, String>();

		@Override
		public void startDocument() throws SAXException {
			Log.e("test", "start parse xml");
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String elementName,
				Attributes attributes) throws SAXException {
			Log.e("start", localName + " " + elementName);
			if (elementName.equals("errorCode")) {
				temString = "";
			}
			super.startElement(uri, localName, elementName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String elementName)
				throws SAXException {
			Log.e("end", localName + " " + elementName);
			if (elementName.equals("errorCode")) {
				resultMap.put("errorCode", temString);
			}
			super.endElement(uri, localName, elementName);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			Log.e("characters", new String(ch, start, length));
			temString += new String(ch, start, length);
			super.characters(ch, start, length);
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			mCallBack.onResult(resultMap);
		}

	}
}
