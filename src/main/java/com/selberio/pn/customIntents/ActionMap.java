/*
 * Pairs four short names with platform Intent action strings; for example, getActionNameValue on
 * VIEW gives Intent.ACTION_VIEW.
 */
package com.selberio.pn.customIntents;

import android.content.Intent;

/**
 * Maps a short action name in a push intent to the Android action it stands for; an action
 * not named here is used as it is.
 */
public enum ActionMap
{
	VIEW( Intent.ACTION_VIEW ),
	SEND( Intent.ACTION_SEND ),
	DIAL( Intent.ACTION_DIAL ),
	MAIN( Intent.ACTION_MAIN );

	private final String actionNameValue;

	ActionMap( final String actionNameValue ) {
		this.actionNameValue = actionNameValue;
	}

	public final String getActionNameValue() {
		return actionNameValue;
	}
}
