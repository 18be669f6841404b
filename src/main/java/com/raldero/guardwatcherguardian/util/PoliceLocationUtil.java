/*
 * Runs a map search on a background thread and stores the matches for the rest of the app.
 * requestMapSearch builds the query pairs. SearchThread URL-encodes them and issues an HTTP GET
 * with 10-second connect and read timeouts. responseSearchHandler decodes the body as EUC-KR,
 * drops its first nine characters, parses the rest as JSON, and pushes address, latitude and
 * longitude for each marker into GuardWatcherUtil.setPoliceList. The outcome text, success or
 * failure, lands in stringData.
 */
package com.raldero.guardwatcherguardian.util;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class PoliceLocationUtil {
    
    public static final String SUCCESS_RESULT  = "success_result";
    public static final String FAIL_MAP_RESULT = "fail_map_result";
    public static final String TIMEOUT_RESULT  = "timeout_result";
    public static final String ERROR_RESULT    = "error_result";
    
    public static final String RESULT          = "result";
    public static final String TAG_SERVER      = "server";
    public static final String TAG_CLIENT      = "client";
    
    /**
     * Written from the search thread without synchronization. It holds the trimmed JSON on
     * success, "JSon >> " plus the error on a parse failure, or the exception text when the
     * request itself fails.
     */
    public String              stringData;

    private HttpClient         httpclient;
    private Handler            resultHandler;
    private SearchThread       searchThread;
    
    /**
     * Returns immediately. Each call starts a new SearchThread and does not stop the previous one,
     * so overlapping calls both write stringData and the police list. Pairs are sent in the order
     * added, e.g. "near=...&q=...&output=json&...".
     */
    public void requestMapSearch(Handler _resultHandler,String searchingName, String nearAddress) {
        resultHandler = _resultHandler;
        
        List<BasicNameValuePair> qparams = new ArrayList<BasicNameValuePair>();
        qparams.add(new BasicNameValuePair("near", nearAddress));
        qparams.add(new BasicNameValuePair("q", searchingName));
        qparams.add(new BasicNameValuePair("output", "json"));
        qparams.add(new BasicNameValuePair("mrt", "yp"));
        qparams.add(new BasicNameValuePair("hl", "ko"));
        qparams.add(new BasicNameValuePair("radius","1.60934"));
        qparams.add(new BasicNameValuePair("num","50"));
        
        searchThread = new SearchThread(qparams.toArray(new BasicNameValuePair[qparams.size()]));
        searchThread.start();
    }
    
    /**
     * URLEncoder encodes spaces in names and values as '+', so "a b" becomes "a+b".
     * A null value throws.
     */
    private String encodeParams(NameValuePair[] parameters) {
        // Pairs are joined with '&', with none after the last. An empty array gives an empty
        // string, so the URL would end at '?'. The one-argument URLEncoder.encode uses the
        // platform default charset.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parameters.length; i++) {
            sb.append(URLEncoder.encode(parameters[i].getName()));
            sb.append('=');
            sb.append(URLEncoder.encode(parameters[i].getValue()));
            if (i + 1 < parameters.length) {
                sb.append('&');
            }
        }
        return sb.toString();
    }
    
    private class SearchThread extends Thread {
        private String parameters;
        
        public SearchThread(NameValuePair[] _nameValues) {
            // Encoding runs in the constructor on the caller's thread, so a null search name or
            // address throws from requestMapSearch before any thread starts.
            parameters = encodeParams(_nameValues);
        }

    	
        public void run() {
            // A fresh client per thread; the finally block shuts down its connection manager
            // whether the request succeeds or throws.
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpGet httpget = new HttpGet();
                // A malformed URI throws URISyntaxException, which the generic catch below turns
                // into stringData.
                httpget.setURI(new URI("http://maps.google.co.kr?" + parameters));
                Log.i("LocationAddress", "http://maps.google.co.kr?"+ parameters);
                
                HttpParams httpParams = httpclient.getParams();
                httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                // Both timeouts are 10000 ms: one limits connecting, the other each wait for data
                // on the socket.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                
                // The handler's return value is discarded here; callers see the result only
                // through stringData and the police list.
                httpclient.execute(httpget, responseSearchHandler);
                
            } catch (ConnectTimeoutException e) {
                // A connect timeout is recorded the same way as any other request failure, as the
                // exception's text.
                stringData = e.toString();
            } catch (Exception e) {
                stringData = e.toString();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
    
    /**
     * One handler instance is shared by every SearchThread of this object, including its
     * jsonString field.
     */
    private ResponseHandler<String> responseSearchHandler = new ResponseHandler<String>() {
        private String jsonString;
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            
            StringBuilder sb = new StringBuilder();
            try {
                InputStreamReader isInput = new InputStreamReader(response.getEntity().getContent(), "EUC-KR");
                BufferedReader br = new BufferedReader(isInput);
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + '\n');
                }
                br.close();
                // A body shorter than nine characters throws StringIndexOutOfBoundsException,
                // which the catch below turns into stringData.
                jsonString = sb.toString().substring(9); // JSON 데이터 이외의 데이터 제거하기
                Log.d("LocationAddress", jsonString);
                
                JSONObject jObject = new JSONObject(jsonString);
                // A missing "overlays" object or "markers" array throws JSONException, which is
                // reported through the catch.
                JSONArray markers  = jObject.getJSONObject("overlays").getJSONArray("markers");

                if (markers != null) {
                    
                	// The list grows as flat triples and is handed to setPoliceList after every
                	// marker. With two markers it ends as [addr0, lat0, lng0, addr1, lat1, lng1],
                	// so entry 3k is an address and 3k+1 and 3k+2 are its coordinates.
                	ArrayList<String> searchList = new ArrayList<String>();
                    for(int i=0;i<markers.length();i++){
                        String address = markers.getJSONObject(i).getString("laddr");
                        String lat     = markers.getJSONObject(i).getJSONObject("latlng").getString("lat");
                        String lon     = markers.getJSONObject(i).getJSONObject("latlng").getString("lng");
                        
                        searchList.add(address);
                        searchList.add(lat);
                        searchList.add(lon);
                        GuardWatcherUtil.setPoliceList(searchList);
                        
                        Log.d("LocationAddress", i+" = address = " + address);
                        Log.d("LocationAddress", i+" = lat = " + lat);
                        Log.d("LocationAddress", i+" = lon = " + lon);
                    }
                } else {
                    stringData = "JSon >> \n" + sb.toString();
                    return stringData;
                }
            } catch (Exception e) {
                // Any exception in the block, including read errors, is caught and returned as
                // text, so this block never lets an exception escape handleResponse.
                stringData = "JSon >> \n" + e.toString();
                return stringData;
            }
            
            // On success, both stringData and the return value hold the trimmed JSON, not the raw
            // body.
            stringData = jsonString;
            return stringData;
        }
    };
}
