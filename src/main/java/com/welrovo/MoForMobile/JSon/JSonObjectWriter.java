/*
 * Writes a JSONObject's text to a file, immediately followed by an MD5 digest of that text
 * concatenated with HardCodedValues.HardCodedPassword. A reader can verify the content by
 * recomputing that digest.
 */
package com.welrovo.MoForMobile.JSon;

import com.welrovo.MoForMobile.General.HardCodedValues;
import com.welrovo.MoForMobile.util.MD5Creator;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONObject;

public class JSonObjectWriter {
	
	public static void writeJSonObjectToFile( String fileName, JSONObject jObject ) throws Exception
	{
		FileOutputStream buf = new FileOutputStream( fileName );
		OutputStreamWriter osw = new OutputStreamWriter( buf );
 
		String jsonString = jObject.toString( );
		
		// There is no separator between the JSON and the digest, so a reader must split them by
		// position.
		osw.write( jsonString + MD5Creator.String2MD5( jsonString + HardCodedValues.HardCodedPassword ) );
		osw.flush();  
		// Closing the writer also closes the underlying stream, so the extra buf.close() has no
		// further effect.
		osw.close();
		buf.close();
	}

}
