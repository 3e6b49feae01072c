/*
 * Pairs four short names with platform Intent extra keys; for example, getExtraKeyValue on TEXT
 * gives Intent.EXTRA_TEXT.
 */
package com.selberio.pn.customIntents;

import android.content.Intent;

/**
 * Maps a short extra key in a push intent's direct data to the Android extra it stands for; a
 * key not named here is used as it is.
 */
public enum ExtraKeyMap
{
	TEXT( Intent.EXTRA_TEXT ),
	SUBJECT( Intent.EXTRA_SUBJECT ),
	EMAIL( Intent.EXTRA_EMAIL ),
	TITLE( Intent.EXTRA_TITLE );

	private final String extraKeyValue;

	ExtraKeyMap( final String extraKeyValue ) {
		this.extraKeyValue = extraKeyValue;
	}

	public final String getExtraKeyValue() {
		return extraKeyValue;
	}
}
