package com.selberio.pn.customIntents;

import android.content.Context;
import android.os.Parcel;

import app.core.R;

import org.json.JSONObject;

public class ActionButtonIntent extends CustomIntent
{
	private final String tag = "ActionButtonIntent";
	public String buttonId;
	public String buttonName;
	public int iconId;
	public static final Creator<CustomIntent> CREATOR = new Creator<CustomIntent>() {
		public CustomIntent createFromParcel( Parcel in ) {
			return new ActionButtonIntent( in );
		}

		public CustomIntent[] newArray( int size ) {
			return new CustomIntent[ size ];
		}
	};

	public ActionButtonIntent( Parcel in ) {
		super( in );
		buttonId = in.readString();
		buttonName = in.readString();
		iconId = in.readInt();
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		super.writeToParcel( dest, flags );
		dest.writeString( buttonId );
		dest.writeString( buttonName );
		dest.writeInt( iconId );
	}

	public ActionButtonIntent( Context context, JSONObject jsonObject_intent, String pnId ) {
		super( context, jsonObject_intent, pnId );

		try
		{
			buttonId = jsonObject_intent.optString( "button_id" );
			buttonName = jsonObject_intent.optString( "button_name" );
			String iconString = jsonObject_intent.optString( "button_icon" );

			boolean isValidName = false;
			for (ActionButtonIconMap actionButtonIconMap : ActionButtonIconMap.values()) {
				if ( actionButtonIconMap.name().equals( iconString ) ) {
					isValidName = true;
					break;
				}
			}
			if(isValidName) {
				iconId = ActionButtonIconMap.valueOf( iconString ).getIconId();
			}
			else {
				// set default icon
				iconId = R.drawable.ic_cancel;
			}
		}
		catch( Exception ignored ) {
		}
	}
}
