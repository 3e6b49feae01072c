package com.selberio.pn.customIntents;

import app.core.UrlModelLoader;

/**
 * Maps icon name to icon resource id
 * @exclude
 */
public enum ActionButtonIconMap
{
	BI_001(UrlModelLoader.drawable.ic_browse),
	BI_002(UrlModelLoader.drawable.ic_cancel),
	BI_003(UrlModelLoader.drawable.ic_download),
	BI_004(UrlModelLoader.drawable.ic_no),
	BI_005(UrlModelLoader.drawable.ic_reply),
	BI_006(UrlModelLoader.drawable.ic_share),
	BI_007(UrlModelLoader.drawable.ic_yes);

	private final int iconId;

	ActionButtonIconMap( final int iconResourceId ) {
		this.iconId = iconResourceId;
	}

	public final int getIconId() {
		return iconId;
	}
}
