/*
 * Sends HTTP requests for the activation service on a thread pool and reports each outcome through
 * CallBack. Static helpers build header and body maps for LookupOrder, ReleaseOrder and
 * ValidateCustomer; the named requestPost turns them into a MyAsyncTask, which serializes the maps
 * into a service XML document, posts it with a Basic Authorization header to the test or
 * production URL and reads the reply. A 200 reply goes to ResultModel for parsing and comes back
 * through onResult; an IOException or any other status becomes a map with errorCode -1. Callers
 * normally share the instance from getInstance.
 */
package com.garrobex.oobe.vzw.http;

import android.os.AsyncTask;
import android.util.Base64;

import com.garrobex.oobe.utils.OOBELogger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHelp {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static HttpHelp instance;

    /**
     * Static and shared by all callers; each header helper sets it again before putting it in its
     * map.
     */
    private static String clientName = "EAS_OEM";

    private ExecutorService executor;

    public HttpHelp() {
        // A cached pool adds threads as needed, so tasks run concurrently instead of one at a time
        // on AsyncTask's default serial executor.
        executor = Executors.newCachedThreadPool();
    }

    public static HttpHelp getInstance() {
        if (instance == null) {
            instance = new HttpHelp();
        }
        return instance;
    }

    /**
     * Uses the URL as given and sets no timeout, so the timeout field stays 0.
     */
    public void requestGet(String url, CallBack callBack) {
        new MyAsyncTask(url, callBack).executeOnExecutor(executor);
    }

    public void requestPost(String url, Map<String, String> formParams, CallBack callBack) {
        new MyAsyncTask(url, formParams, callBack).executeOnExecutor(executor);
    }

    /**
     * The url argument is a service name such as LookupOrder; MyAsyncTask appends it to the base
     * URL and uses it to pick a timeout.
     */
    public void requestPost(String url, String username, String password, Map<String, String> headerParams, Map<String, String> params, boolean isParamXml, CallBack callBack) {
        new MyAsyncTask(url, username, password, headerParams, params, isParamXml, callBack).executeOnExecutor(executor);
    }

    /**
     * Builds a Basic Authorization value: username "u" and password "p" give "u:p", encoded as
     * "Basic dTpw".
     */
    private String getKey(String username, String password) {
        String authString = username + ":" + password;
        // NO_WRAP: DEFAULT ends the text with a line break, which no header value may hold.
        byte[] authEncBytes = Base64.encode(authString.getBytes(), Base64.NO_WRAP);
        String authStringEnc = new String(authEncBytes);
        String key = "Basic " + authStringEnc;
        return key;
    }

    // Escapes a value so it cannot break out of its XML element
    private static String escapeXml(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * The map becomes the serviceHeader elements, one per key; requestID is supplied by the
     * caller.
     */
    public static Map<String, String> getLookupHeader(String requestID) {
        clientName = "EAS_OEM";
        String serviceName = "EASSelfActivation";
        String subserviceName = "LookupOrder";
        Map<String, String> map = new HashMap<>();
        map.put("clientName", clientName);
        map.put("serviceName", serviceName);
        map.put("subserviceName", subserviceName);
        map.put("requestID", requestID);
        return map;
    }

    public static Map<String, String> getLookupBody(String imsi, String imei) {
        Map<String, String> map = new HashMap<>();
        map.put("imsi", imsi);
        map.put("imei", imei);
        return map;
    }

    /**
     * Same header fields as the lookup header, plus correlationID.
     */
    public static Map<String, String> getReleaseHeader(String requestID, String correlationID) {
        clientName = "EAS_OEM";
        String serviceName = "EASSelfActivation";
        String subserviceName = "ReleaseOrder";
        Map<String, String> map = new HashMap<>();
        map.put("clientName", clientName);
        map.put("serviceName", serviceName);
        map.put("subserviceName", subserviceName);
        map.put("requestID", requestID);
        map.put("correlationID", correlationID);
        return map;
    }


    /**
     * Keys become XML element names exactly as written, so iccid is sent inside an iccId element.
     */
    public static Map<String, String> getReleaseBody(String iccid, String imei) {
        Map<String, String> map = new HashMap<>();
        map.put("iccId", iccid);
        map.put("imei", imei);
        return map;
    }

    public static Map<String, String> getValidateHeader(String requestID, String correlationID) {
        clientName = "EAS_OEM";
        String serviceName = "EASSelfActivation";
        String subserviceName = "ValidateCustomer";
        Map<String, String> map = new HashMap<>();
        map.put("clientName", clientName);
        map.put("serviceName", serviceName);
        map.put("subserviceName", subserviceName);
        map.put("requestID", requestID);
        map.put("correlationID", correlationID);
        return map;
    }


    public static Map<String, String> getValidateBody(String securityResponse, String securityQuestionID) {
        Map<String, String> map = new HashMap<>();
        map.put("securityResponse", securityResponse);
        map.put("securityQuestionID", securityQuestionID);
        return map;
    }

    /**
     * One request per instance. The named constructor targets the activation service with a
     * timeout; the two url constructors use a full URL and leave httpName null, so their callbacks
     * receive a null name.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, String> implements ResultModel.XMLCallBack {

        private String url = "";
        private Map<String, String> formParams;
        private Type type = Type.GET;
        private CallBack mCallBack;

        private String httpName;

        private String username, password;
        private Map<String, String> headerParams;
        private boolean isParamXml;
        /**
         * In seconds; 0 unless the named constructor recognised the service.
         */
        private int timeout;

        public MyAsyncTask(String url, CallBack callBack) {
            this.url = url;
            type = Type.GET;
            mCallBack = callBack;
        }

        public MyAsyncTask(String httpName, String username, String password, Map<String, String> headerParams, Map<String, String> formParams, boolean isParamXml, CallBack callBack) {
            // With DEBUG true and httpName "LookupOrder" the URL is TEST_URL followed by
            // "LookupOrder".
            url = (Constants.DEBUG ? Constants.TEST_URL : Constants.PRODUCTION_URL) + httpName;
            this.httpName = httpName;
            this.formParams = formParams;
            type = Type.POST;
            mCallBack = callBack;
            this.isParamXml = isParamXml;
            this.headerParams = headerParams;
            this.username = username;
            this.password = password;
            // LookupOrder waits 30 s, ValidateCustomer 20 s and ReleaseOrder 60 s; any other name
            // leaves 0, which HttpURLConnection treats as no time limit.
            if (httpName.equals(Constants.LOOKUP_ORDER)) {
                timeout = 30;
            } else if (httpName.equals(Constants.VALIDATE_CUSTOMER)) {
                timeout = 20;
            } else if (httpName.equals(Constants.RELEASE_ORDER)) {
                timeout = 60;
            }
        }

        public MyAsyncTask(String url, Map<String, String> formParams, CallBack callBack) {
            this.url = url;
            this.formParams = formParams;
            type = Type.POST;
            mCallBack = callBack;
        }

        @Override
        protected String doInBackground(Void... params) {
            StringBuffer sb = new StringBuffer();
            // An XML body is built only for POST with isParamXml set; any other POST sends an
            // empty body, and a GET none. Example:
            // <service><serviceHeader><requestID>r1</requestID>…</serviceHeader><serviceBody><imsi>…</imsi>…</serviceBody></service>.
            if (type == Type.POST) {
                if (isParamXml) {
                    sb.append("<service>");
                    sb.append("<serviceHeader>");
                    // Elements follow the map's iteration order, which HashMap does not fix.
                    for (Iterator<String> mapIterator = headerParams.keySet().iterator(); mapIterator.hasNext(); ) {
                        String key = mapIterator.next();
                        sb.append("<" + key + ">" + escapeXml(headerParams.get(key)) + "</" + key + ">");
                    }
                    sb.append("</serviceHeader>");
                    sb.append("<serviceBody>");
                    for (Iterator<String> mapIterator = formParams.keySet().iterator(); mapIterator.hasNext(); ) {
                        String key = mapIterator.next();
                        sb.append("<" + key + ">" + escapeXml(formParams.get(key)) + "</" + key + ">");
                    }
                    sb.append("</serviceBody>");
                    sb.append("</service>");
                }
            }
            try {
                // The Authorization header is built for every request, including those from the
                // url constructors.
                String credential = getKey(username, password);
                URL urlCon = new URL(url);
                OOBELogger.e("url:" + url);
                HttpURLConnection conn = (HttpURLConnection) urlCon.openConnection();
                conn.setRequestMethod(type == Type.GET ? "GET" : "POST");
                // Seconds become milliseconds, so 30 gives 30000 for both connecting and reading.
                conn.setConnectTimeout(timeout * 1000);
                conn.setReadTimeout(timeout * 1000);
                conn.setDoInput(true);
                conn.setDoOutput(type == Type.POST);
                conn.addRequestProperty("Authorization", credential);
                conn.setRequestProperty("Content-Type", "application/xml");
                // The length of the bytes sent, not of the characters.
                byte[] body = sb.toString().getBytes();
                conn.setRequestProperty("Content-Length", String.valueOf(body.length));
                conn.connect();
                // A GET sends no body.
                if (type == Type.POST) {
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    out.write(body);
                    out.flush();
                    out.close();
                }
                // Only status 200 counts as success; any other code, including other 2xx codes,
                // yields "NOT200".
                if (conn.getResponseCode() == 200) {
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                    int len;
                    byte[] buf = new byte[1024];
                    while ((len = in.read(buf)) != -1) {
                        responseBytes.write(buf, 0, len);
                    }
                    // The whole reply is collected as bytes before decoding, so a UTF-8 character
                    // split across two 1024-byte reads still decodes correctly.
                    String response = responseBytes.toString("UTF-8");
                    return response;
                } else {
                    return "NOT200";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "IOE";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The sentinels from doInBackground become an error map with errorCode -1 and the
            // sentinel as errorMessage, reported as failed.
            if (null == result || result.equals("IOE") || result.equals("NOT200")) {
                HashMap<String, String> map = new HashMap<>();
                map.put("errorCode", "-1");
                map.put("errorMessage", result);
                mCallBack.result(httpName, map, false);
            } else {
                // Passes this task as the XMLCallBack for the parsed result.
                ResultModel.getInstance().parse(result, httpName, this);
            }
        }

        @Override
        public void onResult(HashMap<String, String> map) {
            // Every parsed response is reported with isSuccess true. Judging the map's contents is
            // left to the caller. A reply that could not be parsed comes with errorCode "-1" and
            // is reported as a failed request.
            mCallBack.result(httpName, map, !"-1".equals(map.get("errorCode")));
        }
    }


    /**
     * Receives the service name, the result or error map and whether the request is counted as
     * successful.
     */
    public interface CallBack {
        public void result(String httpName, HashMap<String, String> map, boolean isSuccess);
    }

    public enum Type {
        GET, POST
    }

}
