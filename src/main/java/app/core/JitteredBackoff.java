/*
 * Scales each delay of a wrapped BackoffStrategy by a random factor between 0.9 and 1.1. Static
 * helpers share the class: showing a message dialog, telling XML from JSON text, flattening parsed
 * XML into a map and a JSON object, and checking connectivity. The helpers share no state with the
 * backoff.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class JitteredBackoff implements BackoffStrategy 
{
	private BackoffStrategy backoff;
	private double jitter;
	private Random random;
    
    public static void showMessageDialog(Context context, String msg) 
    {
        final AlertDialog messageDialog = 
        		new AlertDialog.Builder(context).create();
        
        messageDialog.setMessage(msg);
        
        // The OK listener does nothing; the dialog dismisses itself when a button is clicked.
        messageDialog.setButton("OK", 
        		new DialogInterface.OnClickListener()
        {
			@Override
			public final void onClick(DialogInterface dialog, int which) 
			{
			}
        });                
       
        messageDialog.show();
    }
    
    public static boolean isXml(String str)
	{
		boolean res = false;
		if (str == null)
		{
			return res;
		}
		try 
		{
			if (str.trim().length() > 0 && str.trim().startsWith("<"))
			{
				// The whole string must be one element whose closing tag repeats the opening name
				// through \1: "<a x='1'>hi</a>" matches, "<a/>" does not.
				String rex = "<(\\S+?)(.*?)>(.*?)</\\1>";
				res = Pattern.compile(rex, Pattern.DOTALL | Pattern.MULTILINE
						| Pattern.CASE_INSENSITIVE).matcher(
						str).matches();
			}
		} catch (Exception ex) {
			return false;
		}
		return res;
	}
    
    public static boolean isJson(String str)
	{
		try
		{
			// Only JSON object text passes; an array such as "[1]" makes the constructor throw,
			// giving false.
			new JSONObject(str);
		}
		catch (JSONException ex)
		{
			return false;
		}
		return true;
	}
    
    public static JSONObject toJsonObject(Map<String, String> dic) 
	{
		JSONObject result = new JSONObject();
		try 
		{
			for (Map.Entry<String, String> entry : dic.entrySet()) 
			{
				System.out.println(entry.getKey() 
						+ "/" + entry.getValue());
				result.put(entry.getKey(), entry.getValue());
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return result;
	}
    
    public static Map<String, String> parseXml(XmlPullParser xpp) 
   		throws XmlPullParserException, IOException
   	{
   		// Keeps the last start tag name and the last text seen, and stores the pair when an end
   		// tag closes that same tag. For "<r><a>1</a><b>2</b></r>" the result is a=1 and b=2; r is
   		// not stored because its end tag follows the start tag of b. A repeated tag keeps its
   		// first value.
   		Map<String, String> dic = new HashMap<String, String>();
   		int eventType = xpp.getEventType();
   		String endTag = null;
   		String key = null;
   		String value = null;
   		while (eventType != XmlPullParser.END_DOCUMENT)
   		{
   			switch(eventType)
   			{
   				case XmlPullParser.START_DOCUMENT:
   					System.out.println("Start document");
   					break;
   				case XmlPullParser.START_TAG:
   					System.out.println("Start tag "+xpp.getName());
   					key = xpp.getName();
   					break;

   				case XmlPullParser.TEXT:
   					System.out.println("Text "+xpp.getText());
   					value = xpp.getText();
   					break;

   				case XmlPullParser.END_TAG:
   					System.out.println("End tag "+xpp.getName());
   					endTag = xpp.getName();
   					break;

   				case XmlPullParser.END_DOCUMENT:
   					System.out.println("End document");
   					break;

   				default:
   					break;
   			}
   			if (key != null && endTag != null 
   					&& key.equals(endTag) && !dic.containsKey(key))
   			{
   				dic.put(key, value);
   			}
   			eventType = xpp.next();
   		}
   		return dic;
   	}
    
    public static boolean isOnline(Context context)
    {
	NetworkInfo[] netInfo;
	ConnectivityManager connectivity = (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
	if (connectivity != null)
	{
	    netInfo = connectivity.getAllNetworkInfo();
	    if (netInfo != null)
	    {
		for (int i = 0; i < netInfo.length; ++i)
		{
		    // Returns true as soon as any listed network reports CONNECTED; a missing
		    // ConnectivityManager or network list gives false.
		    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
		    {
			return true;
		    }
		}
	    }
	}
	return false;
    }

    public static Typeface defaultTypeface;
    
    public JitteredBackoff() 
    {
        this(new BackoffPolicy());
    }
    
    /**
     * Constructs a new jittering backoff strategy that wraps
     * another backoff strategy.
     *
     * @param backoff the original backoff strategy
     */
    public JitteredBackoff(BackoffStrategy backoff) 
    {
        this(backoff, new Random());
    }
    
    private JitteredBackoff(BackoffStrategy backoff, Random random) 
    {
    	// A null strategy is rejected at construction; the jitter is fixed at 0.1, that is ten
    	// percent either way.
    	if (backoff == null) 
    	{
    		throw new NullPointerException("backoff must not be null");
    	}
    	this.backoff = backoff;
    	this.jitter = 0.1;
    	this.random = random;
    }
    
    /**
     * Computes the backoff delay with some jittering applied.
     */
    @Override
    public final long computeDelay (int numAttempts) 
    {
        // factor is 0.9 and factor2 about 0.2, so the multiplier 0.9 + 0.2 * r, with r in [0, 1),
        // lies in [0.9, 1.1). With a base delay of 1000 and r = 0.5 the result is 1000; the long
        // cast drops any fraction.
        double factor = 1 - jitter;
        double factor2 = 1 + jitter - factor;
        return (long) ((factor + factor2 * random.nextDouble()) * 
        		backoff.computeDelay(numAttempts));
    }  
}
