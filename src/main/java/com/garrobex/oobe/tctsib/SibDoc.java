/*
 * Holds one parsed document entry: a locale, a language, a default flag stored as the text "true"
 * or "false", and a file name. The fields start as "" and "false", and they only become null if a
 * setter is given null.
 */
package com.garrobex.oobe.tctsib;

public class SibDoc {
	private String locale;
	private String language;
	private String mdefault;
	private String name;
	public SibDoc(){
		locale="";
		language="";
		mdefault="false";
		name="";
	}
	public void setLocale(String s) {
		locale=s;
	}
	public String getLocale(){
		return locale;
	}
    public void setLanguage(String s) {
    	language=s;
	}
	public String getLanguage(){
		return language;
	}
    public void setDefault(String s) {
    	mdefault=s;
	}
	public String getDefault(){
		return mdefault;
	}
    public void setName(String s) {
    	name=s;
	}
	public String getName(){
		return name;
	}
}
