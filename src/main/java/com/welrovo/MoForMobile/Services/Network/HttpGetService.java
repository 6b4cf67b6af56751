/*
 * Runs one HTTP GET for each incoming intent on the IntentService worker thread, and hands the
 * body or an error string back through a ResultReceiver carried in the intent. onHandleIntent
 * checks the extras and sets the connect and read timeouts from the static m_timeoutSocket. It
 * then takes a fresh client from getNewHttpClient, executes the request and passes the outcome to
 * sendResponse before shutting the connection manager down. Every outcome except missing extras
 * goes through sendResponse, which also echoes any request-data bundle back to the receiver.
 */
package com.welrovo.MoForMobile.Services.Network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.io.IOException;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpGetService extends IntentService{
  	/**
  	 * Static, so every instance shares it; a TIMEOUT extra overwrites it, and the new value stays
  	 * for later intents that carry none.
  	 */
  	public static int m_timeoutSocket = 600000;// timeout measured in milliseconds
  	
  	/**
  	 * Keys read from the intent extras: URL must map to a String, RESULTRECEIVER to a
  	 * ResultReceiver, TIMEOUT to an int and REQUESTDATA_BUNDLE to a Bundle that is returned
  	 * unchanged.
  	 */
  	public class IntentSettings{
  		public static final String URL = "url";
  		public static final String RESULTRECEIVER = "resultreceiver";
  		public static final String REQUESTDATA_BUNDLE = "requestdata";
  		public static final String TIMEOUT = "timeout";
  	}
	
	private final static String CLASSNAME = "HttpGetService";
	
	/**
	 * Key under which the receiver finds the body or the error text in the result bundle.
	 */
	public final static String RESULT_STRING = "result";

    private HttpGetServiceBinder m_httpGetBinder = new HttpGetServiceBinder();   

    public HttpGetService(){
        // IntentService uses this name for its worker thread.
        super(CLASSNAME); 
    }
    

	// LifeCycle Methods
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients only get the binder; onHandleIntent runs for started intents, not bound
        // ones.
        return m_httpGetBinder;
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     * The main method of this service. Here we execute a GET request on the given url.
     */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "", "TRACE");

			// With no extras there is no receiver to answer, so this case is only logged and the
			// caller gets no reply.
			if (intent.getExtras() == null){
				AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no extras given in intent!", "ERROR");
			} else if(intent.getExtras().get(IntentSettings.URL) == null || !(intent.getExtras().get(IntentSettings.URL) instanceof String)){
				AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no URL given in intent!", "ERROR");
				
				// The URL is checked before the receiver, so when both are missing sendResponse
				// finds no receiver and only logs.
				sendResponse(intent, "FAILED: url not set!");
			} else if(!intent.getExtras().containsKey(IntentSettings.RESULTRECEIVER)|| !(intent.getExtras().get(IntentSettings.RESULTRECEIVER) instanceof ResultReceiver)){
				AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no RESULTRECEIVER given in intent!", "ERROR");
				
				sendResponse(intent, "FAILED: resultreceiver not found!");
			} else{
				// Get Settings
				if(intent.getExtras().get(IntentSettings.TIMEOUT) != null){
					// Get the desired timeout timePeriod.
					m_timeoutSocket = intent.getExtras().getInt(IntentSettings.TIMEOUT); 
				}
				
				String url = (String)intent.getExtras().get(IntentSettings.URL);
				
				HttpParams httpParameters = new BasicHttpParams();
				// Both limits use the static value. A TIMEOUT that is not an int reads back as 0
				// from getInt, and HttpClient treats 0 as no limit. Example: TIMEOUT 30000 caps
				// both the connect and each read at 30 seconds, for this request and for later
				// ones.
				HttpConnectionParams.setConnectionTimeout(httpParameters, m_timeoutSocket);
				HttpConnectionParams.setSoTimeout(httpParameters, m_timeoutSocket);
				// The client sends the request at once instead of waiting for a 100-continue
				// reply.
				HttpProtocolParams.setUseExpectContinue(httpParameters, false);
				HttpClient httpclient = getNewHttpClient(httpParameters);
				
				HttpGet get = new HttpGet(url);
				
				// BasicResponseHandler returns the body as a String. For any status of 300 or more
				// it throws HttpResponseException, a ClientProtocolException, so those replies
				// land in the first catch.
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				try {
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + url + "...", "TRACE");
					// Blocks the worker thread until the reply arrives or a timeout fires;
					// IntentService queues further intents meanwhile.
					String responseBody = httpclient.execute(get, responseHandler);
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + url + "...done, sending response -> " + responseBody, "TRACE");
					
					sendResponse(intent, responseBody);
				} catch (ClientProtocolException e) {
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + url + "...failed: " + e.getMessage(), "WARNING");
	
					// Failures reach the receiver as the error prefix plus the exception text,
					// with the same result code as a success, so callers must tell them apart by
					// the string.
					sendResponse(intent, "]]~Error 0: " + e.toString());
				} catch (IOException e) {
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + url + "...failed: " + e.getMessage(), "WARNING");
	
					sendResponse(intent, "]]~Error 0: " + e.toString());
				} catch (Exception e) {
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + url + "...failed: " + e.getMessage(), "WARNING");
	
					sendResponse(intent, "]]~Error 0: " + e.toString());
				}
				// This line runs after each outcome of the request because every inner catch
				// handles its exception; it releases the connection manager created for this
				// request.
				httpclient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Exception caught: " + e.getMessage(), "ERROR");

			// Catches failures outside the request itself, such as a malformed URL that HttpGet
			// rejects, and sends the same error prefix.
			sendResponse(intent, "]]~Error 0: " + e.toString());
		}
	}
	
    /**
    * Returns a new HttpClient with http and https schemes registered.
    * @param params
    * 		The Parameters of the client
    * @return
    * 		A HttpClient
    */
    public HttpClient getNewHttpClient(HttpParams params) {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // A new connection manager is built on every call, so connections are not shared
            // between requests; onHandleIntent shuts it down after its request.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            // The client is built with the caller's params, so the timeouts set in onHandleIntent
            // apply to it.
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // The fallback client is built without params, so the caller's timeouts and protocol
            // settings do not reach it.
            return new DefaultHttpClient();
        }
    }
    
	/*
	 * Other Methods
	 */
    /**
     * Sends the given responseString to the ResultReceiver of the given intent.
     * @param intent
     * 		The intent
     * @param responseString
     * 		The responseString
     */
    private void sendResponse(final Intent intent, String responseString){
		try{
			// The result code sent below is 0 in every case; only the string tells success from
			// failure.
			Bundle res = new Bundle();
	        res.putString(RESULT_STRING, responseString);
	        
	        // If the intent contains request data, send it back
	        if(intent.getExtras().containsKey(IntentSettings.REQUESTDATA_BUNDLE)){
	        	// Returning the request data lets one receiver that serves several requests match
	        	// each reply to its request.
	        	res.putBundle(IntentSettings.REQUESTDATA_BUNDLE, intent.getExtras().getBundle(IntentSettings.REQUESTDATA_BUNDLE)); 
	        }
	        
	        ((ResultReceiver)intent.getExtras().get(IntentSettings.RESULTRECEIVER)).send(0, res);
		} catch(Exception e){
			// Any failure here, such as a missing receiver or missing extras, is only logged, and
			// the caller hears nothing.
			AppManagerSingleton.getLogManager().add(CLASSNAME, "sendResponse", "Sending response failed: " + e.getMessage(), "ERROR");
		}
    }
    
	/*
	 * Binder Class
	 */
    public class HttpGetServiceBinder extends Binder {
		public HttpGetService getService(){
			// Gives a bound client the running service instance, so it can call its public methods
			// directly.
			return HttpGetService.this;
		}
	}
}
