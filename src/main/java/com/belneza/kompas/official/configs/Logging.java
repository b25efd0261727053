/*
 * Writes a message to the Android log at the requested level, but only while Global.DEBUG_MODE is
 * set. The exception's message and class name go on a second line. Any failure during logging is
 * caught here and never reaches the caller.
 */
package com.belneza.kompas.official.configs;

import android.util.Log;

public class Logging {
	public static void setLog(LOGTYPE type, String tag, String strMessage, Exception e) {
		try {
			if (Global.DEBUG_MODE) {
				// With an IOException whose message is "timeout", the second line reads "timeout
				// AT java.io.IOException". A null exception leaves it empty.
				String strFullMessage = (e == null ? "" : e.getMessage() + " AT " + e.getClass().getName());
				// A null level falls back to info.
				LOGTYPE vLogType = (type == null ? LOGTYPE.info : type);
				// A blank or whitespace-only tag falls back to Global.TAG.
				String vTag = (tag.trim().equals("") ? Global.TAG :  tag);
				Exception ex = (e == null ? new Exception("") : e);

				try {
					switch(vLogType) {
						case debug:		Log.d(vTag, strMessage+"\r\n"+strFullMessage);
								break;
						case error:		Log.e(vTag, strMessage+"\r\n"+strFullMessage);
								break;
						case info:		Log.i(vTag, strMessage+"\r\n"+strFullMessage);
								break;
						case verbose:	Log.v(vTag, strMessage+"\r\n"+strFullMessage);
								break;
						case warn:		Log.w(vTag, strMessage+"\r\n"+strFullMessage);
								break;
					}
				}
				catch(Exception exs) {
					// A failure in the Log call is reported under Global.TAG instead of
					// propagating.
					Log.e(Global.TAG, exs.getClass().getName()+": "+exs.getMessage());
				}
			}
		}
		catch(Exception eo) {
			Log.v("-----", "------ Exception : "+ eo.getMessage());
			eo.printStackTrace();
		}
	}
	
	public enum LOGTYPE{
		debug, error, info, verbose, warn
	}
}
