package com.selberio.pn.customIntents;

import app.core.R;

/**
 * Maps icon name to icon resource id
 * @exclude
 */
public enum ActionButtonIconMap
{
	BI_001(R.drawable.ic_browse),
	BI_002(R.drawable.ic_cancel),
	BI_003(R.drawable.ic_download),
	BI_004(R.drawable.ic_no),
	BI_005(R.drawable.ic_reply),
	BI_006(R.drawable.ic_share),
	BI_007(R.drawable.ic_yes);

	private final int iconId;

	ActionButtonIconMap( final int iconResourceId ) {
		this.iconId = iconResourceId;
	}

	public final int getIconId() {
		return iconId;
	}
}
