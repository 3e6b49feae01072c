package com.selberio.pn.customIntents;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import app.core.NameValuePair;
import app.core.Placeholder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomIntent implements Parcelable
{
	private final String tag = "CustomIntent";
	private final String chooserTitle = "Choose the App";
	private final String mimeType = "text/plain";
	private String notificationId;
	public String action;
	public String dataUri;
	public String publishType;
	public String dataType;
	public ArrayList<NameValuePair> directData = new ArrayList<>();
	public ArrayList<NameValuePair> bundleData = new ArrayList<>();
	public static final Creator<CustomIntent> CREATOR = new Creator<CustomIntent>() {
		@Override
		public final CustomIntent createFromParcel(Parcel in ) {
			return new CustomIntent( in );
		}

		@Override
		public final CustomIntent[] newArray(int size ) {
			return new CustomIntent[ size ];
		}
	};

	public CustomIntent( Context context, JSONObject jsonObject_intent, String pnId ) {
		if ( isValidJson( jsonObject_intent ) ) {
			try
			{
				notificationId = pnId;
				action = jsonObject_intent.getString( "action" );
				dataUri = jsonObject_intent.getString( "data_uri" );

				new Placeholder();
				String deviceImeiNo = ( (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE ) ).getDeviceId();
				if ( deviceImeiNo == null ) {
					deviceImeiNo = "000000000000000";
				}
				dataUri = dataUri.replace( "<imeino>", deviceImeiNo );
				dataUri = dataUri.replace( "<pnid>", notificationId );

				publishType = jsonObject_intent.getString( "publish_type" );
				dataType = jsonObject_intent.getString( "data_type" );

				JSONArray json_direct_data = jsonObject_intent.getJSONArray( "direct_data" );
				JSONArray json_bundle_data = jsonObject_intent.getJSONArray( "bundle_data" );

				// map the action name and extras key name, if any
				if ( isKnownAction( action ) ) {
					action = ActionMap.valueOf( action )
							.getActionNameValue();
				}
				directData = new ArrayList<>();
				bundleData = new ArrayList<>();

				// add the received notificationId in direct data so that it is available in destined activity
				directData.add( new NameValuePair( "notificationId", notificationId ) );

				for ( int i = 0; i < json_direct_data.length(); ++i ) {

					JSONObject jsonObject = json_direct_data.getJSONObject( i );
					String key = jsonObject.getString( "key" );
					String value = jsonObject.getString( "value" );
					if ( isKnownExtraKey( key ) ) {
						key = ExtraKeyMap.valueOf( key )
								.getExtraKeyValue();
					}
					final NameValuePair pair = new NameValuePair( key, value );
					directData.add( pair );
				}
				for ( int i = 0; i < json_bundle_data.length(); ++i ) {

					JSONObject jsonObject = json_bundle_data.getJSONObject( i );
					String key = jsonObject.getString( "key" );
					String value = jsonObject.getString( "value" );
					final NameValuePair pair = new NameValuePair( key, value );
					bundleData.add( pair );
				}
			}
			catch( Exception ignored ) {
			}
		}
		else {
			action = "";
			dataUri = "";
			directData = new ArrayList<>();
			bundleData = new ArrayList<>();
		}
	}

	public CustomIntent( Parcel in ) {
		action = in.readString();
		dataUri = in.readString();
		publishType = in.readString();
		dataType = in.readString();

		int dCount = in.readInt();
		directData = new ArrayList<>();
		for (int count = 0; count < dCount; count++) {
			final String name = in.readString();
			final String value = in.readString();
			directData.add( new NameValuePair( name, value ) );
		}
		int bCount = in.readInt();
		bundleData = new ArrayList<>();
		for (int count = 0; count < bCount; count++) {
			final String name = in.readString();
			final String value = in.readString();
			bundleData.add( new NameValuePair( name, value ) );
		}
	}

	/**
	 * An intent object with at least one field; null or empty leaves the intent empty.
	 */
	private static boolean isValidJson( JSONObject jsonObject ) {
		return jsonObject != null && jsonObject.length() > 0;
	}

	private static boolean isKnownAction( String actionString ) {
		boolean isValidName = false;
		for (ActionMap aMap : ActionMap.values()) {
			if ( aMap.name().equals( actionString ) ) {
				isValidName = true;
				break;
			}
		}
		return isValidName;
	}

	private static boolean isKnownExtraKey( String extraKeyString ) {
		boolean isValidName = false;
		for (ExtraKeyMap aMap : ExtraKeyMap.values()) {
			if ( aMap.name().equals( extraKeyString ) ) {
				isValidName = true;
				break;
			}
		}
		return isValidName;
	}

	public void writeToParcel(Parcel dest, int flags ) {
		dest.writeString( action );
		dest.writeString( dataUri );
		dest.writeString( publishType );
		dest.writeString( dataType );

		dest.writeInt( directData.size() );
		for (NameValuePair pair : directData) {
			dest.writeString( pair.name );
			dest.writeString( pair.value );
		}
		dest.writeInt( bundleData.size() );
		for (NameValuePair pair : bundleData) {
			dest.writeString( pair.name );
			dest.writeString( pair.value );
		}
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		String dstr = "";
		String bstr = "";

		for (NameValuePair pair : directData) {
			dstr += pair.name + "=" + pair.value + ",";
		}
		for (NameValuePair pair : bundleData) {
			bstr += pair.name + "=" + pair.value + ",";
		}

		return "action=" + action + ", uristring=" + dataUri + ", " + dstr + ", " + bstr;
	}
}
