/*
 * Downloads one URL per intent by HTTP GET into a local file on the IntentService worker thread
 * and reports the result through a ResultReceiver carried in the intent. onHandleIntent checks the
 * extras for URL, filename and receiver in that order and reports only the first one missing. It
 * then builds a client from getNewHttpClient with the socket timeout, runs the request, writes the
 * body through saveData and answers through sendResponse. Each reply bundle holds the file name
 * and an error text, plus the caller's requestdata bundle when one was given. The binder lets a
 * bound component reach the service instance.
 */
package com.welrovo.MoForMobile.Services.Network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpBinaryGetService extends IntentService {
	
	// Constants
	private static final String CLASSNAME = "HttpBinaryGetService";
	
	/**
	 * Reply key for the file name, which is null when no request was made.
	 */
	public static final String RESULT_STRING = "result";
	/**
	 * Reply key for the error text; it is null only on success, which is how a receiver tells the
	 * outcomes apart, since the result code is always 0.
	 */
	public static final String ERROR_MESSAGE = "error";
	
	
	// Intent Settings
	public class IntentSettings {
		public static final String URL = "url";
		public static final String FILENAME = "filename";
		public static final String RESULTRECEIVER = "resultreceiver";
		public static final String REQUESTDATA_BUNDLE = "requestdata";
		public static final String TIMEOUT = "timeout";
	}
	
	
	// Attributes
	public static int m_timeoutSocket = 600000;
	
	private HttpBinaryGetServiceBinder m_httpBinaryGetBinder = new HttpBinaryGetServiceBinder();
	
	// Binder returning this service.
	public class HttpBinaryGetServiceBinder extends Binder {
		public HttpBinaryGetService getService() {
			return HttpBinaryGetService.this;
		}
	}

	
	public HttpBinaryGetService()
	{
		super("HttpBinaryGetService");
	}

	public IBinder onBind(Intent intent)
	{
	   return m_httpBinaryGetBinder;
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
	try
	{
		// this is the worker thread, so we can work synchronous here
		AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "", "TRACE");
		// Without extras there is no receiver to reply to, so this case is only logged.
		if(intent.getExtras()==null)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no extras given in intent!", "ERROR");
		}
		else if(intent.getExtras().get(IntentSettings.URL)==null || !(intent.getExtras().get(IntentSettings.URL) instanceof String))
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no URL given in intent!", "ERROR");
			// The receiver is checked last, so this reply can fail too when the receiver is
			// missing; sendResponse logs that failure itself.
			sendResponse(intent, null, "FAILED: url not set!");
		}
		else if(intent.getExtras().get(IntentSettings.FILENAME)==null || !(intent.getExtras().get(IntentSettings.FILENAME) instanceof String))
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no FILENAME given in intent!", "ERROR");
			sendResponse(intent, null, "FAILED: filename not set!");
		}
		else if( !(intent.getExtras().containsKey(IntentSettings.RESULTRECEIVER)) || !(intent.getExtras().get(IntentSettings.RESULTRECEIVER) instanceof ResultReceiver))
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no RESULTRECEIVER given in intent!", "ERROR");
			sendResponse(intent, null, "FAILED: resultreceiver not found!");
		}
		else
		{
			// take the socket timeout from the intent if given
			if(intent.getExtras().get(IntentSettings.TIMEOUT)!=null) {
				// This assigns the static field, so a TIMEOUT given by one intent stays in effect
				// for later intents that give none; the default of 600000 ms is ten minutes, used
				// for both connecting and reading. Bundle.getInt returns 0 for a value that isn't
				// an int, and HttpClient reads a timeout of 0 as waiting without limit.
				m_timeoutSocket = intent.getExtras().getInt(IntentSettings.TIMEOUT);
			}
			
			// read necessary settings
			String requestUrl = (String) intent.getExtras().get(IntentSettings.URL);
			String fileName = (String) intent.getExtras().get(IntentSettings.FILENAME);
			
			// set timeout!
			HttpParams httpParameters = new BasicHttpParams();
			
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, m_timeoutSocket);
			  
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting to receive other packages after connection was established.
			HttpConnectionParams.setSoTimeout(httpParameters, m_timeoutSocket);
			
			// No "Expect: 100-continue" header is sent with the request.
			HttpProtocolParams.setUseExpectContinue(httpParameters, false);
			
			// Create a new HttpClient
			HttpClient httpclient = getNewHttpClient(httpParameters);
			
			HttpGet get = 	new HttpGet(requestUrl);
				
			 try 
		     {
				 AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + requestUrl+"...", "TRACE");
				 
				 HttpResponse response = httpclient.execute(get);
				 
				 AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + requestUrl+"...done, sending response -> "+response, "TRACE");
						
				 // an error status brings an error page, not the file: it fails like a lost connection
				 if (response.getStatusLine().getStatusCode() >= 400)
					 throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
				 // saves the binary data
				 saveData(response.getEntity().getContent(), fileName);
				 // Success replies with the file name and a null error.
				 sendResponse(intent, fileName, null);
				 
		     } catch (ClientProtocolException e) 
		     {
		    	// log and send error messages to internal components
				AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + requestUrl+"...failed: " + e.getMessage(), "WARNING");
				// An HttpResponseException from an error status also lands here, since it extends
				// ClientProtocolException. The file name is still sent on failure, and when
				// saveData failed partway, the file may exist holding part of the body.
				sendResponse(intent, fileName, "]]~Error 0: "+e.toString());
		     } catch (IOException e) 
		     {
		    	 // log and send error messages to internal components
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + requestUrl+"...failed: " + e.getMessage(), "WARNING");
					sendResponse(intent, fileName, "]]~Error 0: "+e.toString());
		     } 
		     catch (Exception e) 
		     {
		    	 // log and send error messages to internal components
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + requestUrl+"...failed: " + e.getMessage(), "WARNING");
					sendResponse(intent, fileName, "]]~Error 0: "+e.toString());
		     }
			 // Every inner catch swallows its exception, so this shutdown runs on success and
			 // failure alike and releases the connections of the client built for this one intent.
			 httpclient.getConnectionManager().shutdown();
		}
	} catch(Exception ex) 
	{
		AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Exception caught: " + ex.getMessage(), "ERROR");
		// Failures outside the request itself, such as building the client, reply with no file
		// name.
		this.sendResponse(intent, null, "]]~Error 0: "+ex.toString());
	}

	}
 
    /**
     * Also sets HTTP/1.1 and UTF-8 on the passed params, which the connection manager and the
     * client share. If building fails, a default client without these params is returned, so the
     * caller's timeouts don't apply in that case.
     */
    public HttpClient getNewHttpClient(HttpParams httpParams) {
    	try {
    		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
    		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

    		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
    		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
    		
    		SchemeRegistry registry = new SchemeRegistry();
    		// Plain http on port 80 and https on port 443 are the only schemes registered for this
    		// client.
    		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    		registry.register(new Scheme("https", sf, 443));

    		ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);

    		return new DefaultHttpClient(ccm, httpParams);
    	} catch (Exception e) {
    		return new DefaultHttpClient();
    	}
    }
	
	/**
	 * Copies the stream to the file in 8192-byte chunks until read reports the end. The finally
	 * block flushes and closes both streams even when a read or write throws, and the exception
	 * still reaches the caller.
	 */
	private void saveData(InputStream data, String path) throws Exception
	{
		OutputStream output = new FileOutputStream(path);
		
		try {
			byte[] buffer = new byte[8192];
		    
		    int read;
		    while ((read = data.read(buffer)) > 0) {
		        output.write(buffer, 0, read);
		    }
		} 
		finally {
			output.flush();
			output.close();
			data.close();
		}
	}
	
	/**
	 * The result code is always 0, and the requestdata bundle is passed back unchanged so the
	 * caller can match the reply to its request. When the extras or the receiver are missing, the
	 * resulting exception is logged and nothing is sent.
	 */
	private void sendResponse(Intent intent, String fileName, String error) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString(RESULT_STRING, fileName);
			bundle.putString(ERROR_MESSAGE, error);
			
			if(intent.getExtras().containsKey(IntentSettings.REQUESTDATA_BUNDLE)) {
				bundle.putBundle(IntentSettings.REQUESTDATA_BUNDLE, intent.getExtras().getBundle(IntentSettings.REQUESTDATA_BUNDLE));
			}
			((ResultReceiver)intent.getExtras().get(IntentSettings.RESULTRECEIVER)).send(0, bundle);
		} catch (Exception ex) {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "sendResponse", "Sending response failed: " + ex.getMessage(), "ERROR");
		}
	}
}
