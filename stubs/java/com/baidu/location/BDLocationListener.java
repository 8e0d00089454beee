// Stand-in for the Baidu location SDK (com.baidu.location): receives LocationClient's results.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poi);
}
