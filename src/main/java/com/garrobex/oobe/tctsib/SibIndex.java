/*
 * Holds one parsed index entry as plain strings: five device keys plus the document-list name.
 * Each field has its own accessor and no checks, so any field may be null until it is set.
 */
package com.garrobex.oobe.tctsib;

/**
 * One entry of sib_index.xml: the device keys (model, oem, auth, ram, rom) and the name of the
 * document list for that device.
 */
public class SibIndex {
	private String model;
	private String oem;
	private String auth;
	private String ram;
	private String rom;
	private String name;
	public void setModel(String s) {
		model=s;
	}
	public String getModel(){
		return model;
	}
	public void setOEM(String s) {
		oem=s;
	}
	public String getOEM(){
		return oem;
	}
	public void setAuth(String s) {
		auth=s;
	}
	public String getAuth(){
		return auth;
	}
	public void setRam(String s) {
		ram=s;
	}
	public String getRam(){
		return ram;
	}
	public void setRom(String s) {
		rom=s;
	}
	public void setName(String s) {
		name=s;
	}
	public String getName(){
		return name;
	}
	@Override
	public String toString() {
		// A null field prints as the text null, so a partly filled entry still formats.
		return "model:"+model+" oem:"+oem+" auth:"+auth+" ram:"+ram+" rom:"+rom+" name:"+name;
	}
}
