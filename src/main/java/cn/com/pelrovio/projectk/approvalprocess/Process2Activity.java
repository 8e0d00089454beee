/*
 * Holds a static table from a flow's type_id to the fully qualified name of the activity class
 * that edits it; the list screen turns that name into a class with Class.forName.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import java.util.HashMap;
import java.util.Map;

public class Process2Activity {

	public final static int ADVANCE_STRING = 2;
	public final static int CLAIM_STRING = 1;
	public static Map<Integer, String> processMap = new HashMap<Integer, String>();

	static {
		initMapData();
	}

	/**
	 * Keys 3 and 4 map to one class, as do 5 and 6; any key not listed here, such as 9, returns
	 * null from the map.
	 */
	static void initMapData() {
		processMap.put(0, "cn.com.pelrovio.projectk.approvalprocess.Finance_PersonelAct");
		processMap.put(1, "cn.com.pelrovio.projectk.approvalprocess.Finance_ProjAdvanceAct");
		processMap.put(2, "cn.com.pelrovio.projectk.approvalprocess.Finance_SupplierpaymentAct");
		processMap.put(3, "cn.com.pelrovio.projectk.approvalprocess.Finance_BusinesTripAct");
		processMap.put(4, "cn.com.pelrovio.projectk.approvalprocess.Finance_BusinesTripAct");
		processMap.put(5, "cn.com.pelrovio.projectk.approvalprocess.Finance_EntertainAct");
		processMap.put(6, "cn.com.pelrovio.projectk.approvalprocess.Finance_EntertainAct");
		processMap.put(8, "cn.com.pelrovio.projectk.approvalprocess.Finance_PropertyAct");
		processMap.put(7, "cn.com.pelrovio.projectk.approvalprocess.Finance_NormalAct");
	}
}
