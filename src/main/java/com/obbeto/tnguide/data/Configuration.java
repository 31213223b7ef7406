/*
 * Holds configuration strings in a process-wide static map. setupDefaults must run before get,
 * because get throws IllegalArgumentException for any key that is not present.
 */
package com.obbeto.tnguide.data;

import android.util.Log;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;

import java.util.HashMap;

public abstract class Configuration
{
	private static final String TAG = Configuration.class.getName();
	
	public final static String KEY_DATAURI = "DATAURI";
	
	public static HashMap<String, String> CONFIGDATA = new HashMap<String, String>();

	public static void setupDefaults(final GuideApplication guideApplication)
	{
		// The map is replaced rather than cleared, so afterwards it holds only the data URI from
		// the release server string resource.
		CONFIGDATA = new HashMap<String, String>();
        final String dataURI = guideApplication.getString(R.string.CONFIG_BASE_SERVER_RELEASE);
        Log.d(TAG, "setupDefaults: dataURI=" + dataURI);
		CONFIGDATA.put(KEY_DATAURI, dataURI);
	}
	
	public static String get(String key)
	{
		if(!CONFIGDATA.containsKey(key)) throw new IllegalArgumentException();
		return CONFIGDATA.get(key);
	}
}
