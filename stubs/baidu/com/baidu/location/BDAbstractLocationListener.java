// Stand-in for the Baidu location SDK (not served by any registry here).
package com.baidu.location;

public abstract class BDAbstractLocationListener {
	/** Called on the main thread with the fix, or null when there is none. */
	public abstract void onReceiveLocation(BDLocation location);
}
