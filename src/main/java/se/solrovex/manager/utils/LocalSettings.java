/*
 * Serializable set of four preference flags; the fixed serialVersionUID keeps stored instances
 * readable while fields stay compatible.
 */
package se.solrovex.manager.utils;

import java.io.Serializable;

public class LocalSettings implements Serializable {

	private static final long serialVersionUID = -1735902869176204844L;

	public boolean mNormalTextSize = true;
	public boolean mPushNews = false;
	public boolean mPushOffers = false;
	public boolean mHasStartedBefore = false;

}
