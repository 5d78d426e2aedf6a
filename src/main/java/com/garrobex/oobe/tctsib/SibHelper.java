/*
 * Picks and opens a PDF document for this device. The constructor must run its steps in order,
 * because the parser it creates first is used by parseSibIndex. It reads sib/sib_index.xml from
 * assets into SibIndex entries and picks the entry matching model, OEM tag, regulatory auth and
 * RAM bucket. It then parses the named asset file into SibDoc entries and chooses one by the
 * current locale, storing the result in mTargetDoc. showDoc opens that file from /oem/media/pdf,
 * choosing the viewer by whether Google services are disabled.
 */
package com.garrobex.oobe.tctsib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.util.MemInfoReader;
import com.garrobex.oobe.utils.OOBELogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SibHelper {
	private Context mContext;
	List<SibIndex> mIndexList = new ArrayList<SibIndex>();
	String mTargetIndex="";
	HashMap<String, SibDoc> mSIBmap=new HashMap<String, SibDoc>();
	String mTargetDoc="";
	SAXParserFactory spf;
	SAXParser saxParser;
	/**
	 * 3 × 1024³ bytes (3 GiB); computeRam uses it as the boundary between the "3" and "4" RAM
	 * buckets.
	 */
	private static final double TOTAL_RAM_3G = 3221225472d;
	// ecid -> auth district override
	HashMap<String, String> map_ecid_district = new HashMap<String, String>(){{
		// Looked up only for models BBF1002 and BBE1002 in getTargetIndex, where a hit replaces
		// the auth value.
		put("10534", "us_na");
		put("10517", "us_na");
		put("10515", "us_na");
		put("10518", "us_na");
	}};
	public SibHelper(Context mcontext){
		this.mContext=mcontext;
		try {
			spf = SAXParserFactory.newInstance();
			saxParser = spf.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		mIndexList=parseSibIndex();
		OOBELogger.d("ab_sib_index="+"the content is:"+mIndexList);
		Log.d("ab_sib_index","the content is:"+mIndexList);
		mTargetIndex=getTargetIndex(mIndexList);
		// With no matching index, mTargetDoc stays "", so showDoc later starts nothing.
		if(mTargetIndex==null||"".equals(mTargetIndex)){
			Toast.makeText(mContext,"SIB index is not configured for this model",Toast.LENGTH_SHORT).show();
			OOBELogger.d("SIB index is not configured for this model");
		}else{
			mSIBmap=parseTargetDocs(mTargetIndex);
			mTargetDoc=getTargetDoc(mSIBmap);
		}
	}
	public List<SibIndex> parseSibIndex(){
		// If the asset is missing or malformed, the error is printed and an empty list is
		// returned.
		List<SibIndex>mIndexList=new ArrayList<SibIndex>();
		try {
			InputStream is = mContext.getResources().getAssets().open("sib/sib_index.xml");
			SibIndexHandler mSibIndexHandler=new SibIndexHandler();
			saxParser.parse(is, mSibIndexHandler);
			is.close();
			mIndexList = mSibIndexHandler.getSibIndexes();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return mIndexList;
	}
	public String getTargetIndex(List<SibIndex> mIndexList){
		String name="";
		// Dashes are removed so a model such as "BBF-1002" compares as "BBF1002" against index
		// entries.
		String model = Build.MODEL.replace("-","");
		String oem = SystemProperties.get("ro.oem.tag", "unknown");
		// A missing ro.ecid gives -1, which matches none of the cases below, so auth stays "fcc".
		int ecid = Integer.parseInt(SystemProperties.get("ro.ecid", "-1"));
		String auth = "fcc";
		if(ecid == 10003 || ecid == 10005 || ecid == 10006 || ecid == 10014 || ecid == 10002){
			auth = "ce";
		}else {
			auth ="fcc";
		}
		
		// The model-specific checks run after the ce/fcc choice, so they override it. Example:
		// BBF1002 with ecid 10534 becomes "us_na".
		if("BBF1002".equals(model)||"BBE1002".equals(model)) {
		String district = map_ecid_district.get(""+ecid);
		Log.e("sibtrace", "ecid:"+ecid+"district:"+district);
				if(district != null && !district.equals("")){
					auth = district;
				}
		}
		if("BBB1005".equals(model)&&ecid==10009){
			auth = "es";
		}
		if(("BBF1006".equals(model)||"BBB1001".equals(model))&&ecid==10540){
			auth = "ko";
		}
		if("BBB1002".equals(model)&&ecid==10018){
			auth = "ru";
		}
		String ram = computeRam();
		Log.d("ab_sib_index","the auth is:"+model+"__"+oem+"__"+ecid+"__"+auth+"__"+ram);
		// The first entry matching all four values wins; with no match, "" is returned. An entry
		// missing any attribute holds null there and can never match.
		for(int i =0;i<mIndexList.size();i++){
			SibIndex mIndex=mIndexList.get(i);
				if(model.equals(mIndex.getModel()) && oem.equals(mIndex.getOEM()) && auth.equals(mIndex.getAuth()) && ram.equals(mIndex.getRam())){
					name = mIndex.getName();
					break;				
				}
		}
		Log.d("ab_sib_index","the name is:"+name);
		return name;
	}
	/**
	 * Builds a fresh parser for this second parse; on any failure, it returns an empty map.
	 */
	public HashMap<String, SibDoc> parseTargetDocs(String mTargetDocs){
		HashMap<String, SibDoc> mSIBMap=new HashMap<String, SibDoc>();
		try {
			InputStream is = mContext.getResources().getAssets().open("sib/"+mTargetDocs);
			spf = SAXParserFactory.newInstance();
			saxParser = spf.newSAXParser();
			SibDocHandler mSibDocHandler=new SibDocHandler();
			saxParser.parse(is, mSibDocHandler);
			is.close();
			mSIBMap = mSibDocHandler.getSibDocs();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return mSIBMap;
	}
	/**
	 * Non-Chinese lookup order: "en-rUS", then "en", then "default". For Chinese, script decides
	 * first; without one, CN gives zh-Hans, HK/MO/TW give zh-Hant, and any other region gives
	 * zh-Hans. Without a "default" entry either, no document is named ("").
	 */
	public String getTargetDoc(HashMap<String, SibDoc> mSIBmap){
		String mDoc="";
		Locale mlocale= mContext.getResources().getConfiguration().locale;
		// Example: en_US gives "en-rUS" and "en". A locale with no country gives "en-r", which
		// misses, so the lookup falls back to the language.
		String locale=""+mlocale.getLanguage()+"-r"+mlocale.getCountry();
		String language=mlocale.getLanguage();
		String country=mlocale.getCountry();
		Log.e("sibtrace","locale:"+locale);
		if(language.equals("zh")){
			// Script wins over region: zh with the Hant script and country CN still gives
			// "zh-Hant".
			if("Hans".equals(mlocale.getScript())){
				language = "zh-Hans";
			}else if("Hant".equals(mlocale.getScript())){
				language = "zh-Hant";
			}else{
				 if("zh-rCN".equals(locale)) {
					 language = "zh-Hans";
				 }else if("zh-rHK".equals(locale) || "zh-rMO".equals(locale) || "zh-rTW".equals(locale)){
					 language = "zh-Hant";
				 }else{
					 language = "zh-Hans";
				 }
			}
			SibDoc mSibDoc=mSIBmap.get(language);
			if(mSibDoc!=null){
				mDoc=mSibDoc.getName();
			}else{
				mSibDoc=mSIBmap.get("default");
				mDoc=mSibDoc!=null?mSibDoc.getName():"";
			}
		}
		else{
				SibDoc mSibDoc=mSIBmap.get(locale);
				if(mSibDoc!=null){
					mDoc=mSibDoc.getName();
				}else{
					mSibDoc=mSIBmap.get(language);
					if(mSibDoc!=null){
						mDoc=mSibDoc.getName();
					}else{
						mSibDoc=mSIBmap.get("default");
						mDoc=mSibDoc!=null?mSibDoc.getName():"";
					}
				}
		}
		return mDoc;
	}
	
	public void showDoc(){
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());   
		builder.detectFileUriExposure();  
		String loadString="file:///oem/media/pdf/"+mTargetDoc;
		Uri loadUri=Uri.parse(loadString);
		Intent intentPDF=new Intent("android.intent.action.VIEW");
		intentPDF.setDataAndType(loadUri, "application/pdf");
		String googleServiceState = SystemProperties.get("ro.product.google.services","enabled");
		// The property defaults to "enabled", so only the exact value "disabled" selects the first
		// viewer.
		if("disabled".equals(googleServiceState)){
			intentPDF.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
		}else{
			intentPDF.setClassName("com.google.android.apps.docs", "com.google.android.apps.viewer.PdfViewerActivity");
		}
		try{
			// No activity starts when no document was chosen. A launch failure, such as the viewer
			// not being installed, is caught and printed.
			if(mTargetDoc!=null&&!"".equals(mTargetDoc)){
					mContext.startActivity(intentPDF);
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the bucket text compared with each index's ram attribute. Example: a device
	 * reporting 2.8 GiB total gives "3", and 3.5 GiB gives "4".
	 */
	private String computeRam() {
		MemInfoReader memReader = new MemInfoReader();
		memReader.readMemInfo();
		if (memReader.getTotalSize() <= TOTAL_RAM_3G) {
			return "3";
		} else {
			return "4";
		}
	}
}
