/*
 * Holds two pairs of parallel tables: drawable resource ids, and the text names typed for them.
 * Position i in a name table and position i in the matching id table describe the same expression.
 * ExpressionUtil uses the number after the letter as that position, so the order of entries is
 * itself the mapping. Names and ids are therefore tied by index alone, not by looking up the name
 * string.
 */
package com.example.androidwidgetlibrary.face;

import com.example.androidwidgetlibrary.R;

/**
 * 表情表：第一套 a0..a74，第二套（经典）b0..b140。
 * 名字是输入框里出现的文字，形如 "/a3"，与图片一一对应；发出去的 "/a3 " 和本地显示用的短码 "a3"
 * 都由 ExpressionUtil 换成图片。
 */
public class Expressions {

	/**
	 * First set, indexed by the number after "a": entry i is R.drawable.ai, giving 75 entries for
	 * 0 to 74. A new expression must be appended at the end of both this array and
	 * expressionImgNames1. Inserting one in the middle shifts every later number and changes which
	 * image already-sent text shows.
	 */
	public static int[] expressionImgs1 = new int[] {
			R.drawable.a0, R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7,
			R.drawable.a8, R.drawable.a9, R.drawable.a10, R.drawable.a11, R.drawable.a12, R.drawable.a13, R.drawable.a14, R.drawable.a15,
			R.drawable.a16, R.drawable.a17, R.drawable.a18, R.drawable.a19, R.drawable.a20, R.drawable.a21, R.drawable.a22, R.drawable.a23,
			R.drawable.a24, R.drawable.a25, R.drawable.a26, R.drawable.a27, R.drawable.a28, R.drawable.a29, R.drawable.a30, R.drawable.a31,
			R.drawable.a32, R.drawable.a33, R.drawable.a34, R.drawable.a35, R.drawable.a36, R.drawable.a37, R.drawable.a38, R.drawable.a39,
			R.drawable.a40, R.drawable.a41, R.drawable.a42, R.drawable.a43, R.drawable.a44, R.drawable.a45, R.drawable.a46, R.drawable.a47,
			R.drawable.a48, R.drawable.a49, R.drawable.a50, R.drawable.a51, R.drawable.a52, R.drawable.a53, R.drawable.a54, R.drawable.a55,
			R.drawable.a56, R.drawable.a57, R.drawable.a58, R.drawable.a59, R.drawable.a60, R.drawable.a61, R.drawable.a62, R.drawable.a63,
			R.drawable.a64, R.drawable.a65, R.drawable.a66, R.drawable.a67, R.drawable.a68, R.drawable.a69, R.drawable.a70, R.drawable.a71,
			R.drawable.a72, R.drawable.a73, R.drawable.a74,
	};

	/**
	 * Names for the first set: entry i is "/a" followed by i. Its length must stay equal to
	 * expressionImgs1 so each name and its image share an index.
	 */
	public static String[] expressionImgNames1 = new String[] {
			"/a0", "/a1", "/a2", "/a3", "/a4", "/a5", "/a6", "/a7", "/a8", "/a9",
			"/a10", "/a11", "/a12", "/a13", "/a14", "/a15", "/a16", "/a17", "/a18", "/a19",
			"/a20", "/a21", "/a22", "/a23", "/a24", "/a25", "/a26", "/a27", "/a28", "/a29",
			"/a30", "/a31", "/a32", "/a33", "/a34", "/a35", "/a36", "/a37", "/a38", "/a39",
			"/a40", "/a41", "/a42", "/a43", "/a44", "/a45", "/a46", "/a47", "/a48", "/a49",
			"/a50", "/a51", "/a52", "/a53", "/a54", "/a55", "/a56", "/a57", "/a58", "/a59",
			"/a60", "/a61", "/a62", "/a63", "/a64", "/a65", "/a66", "/a67", "/a68", "/a69",
			"/a70", "/a71", "/a72", "/a73", "/a74",
	};

	/**
	 * Second set, indexed by the number after "b": 141 entries for 0 to 140. ExpressionUtil's
	 * pattern accepts at most three digits, so this set can grow to 1000 entries before codes stop
	 * matching. Numbers past the current end are left as plain text.
	 */
	public static int[] expressionImgs2 = new int[] {
			R.drawable.b0, R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6, R.drawable.b7,
			R.drawable.b8, R.drawable.b9, R.drawable.b10, R.drawable.b11, R.drawable.b12, R.drawable.b13, R.drawable.b14, R.drawable.b15,
			R.drawable.b16, R.drawable.b17, R.drawable.b18, R.drawable.b19, R.drawable.b20, R.drawable.b21, R.drawable.b22, R.drawable.b23,
			R.drawable.b24, R.drawable.b25, R.drawable.b26, R.drawable.b27, R.drawable.b28, R.drawable.b29, R.drawable.b30, R.drawable.b31,
			R.drawable.b32, R.drawable.b33, R.drawable.b34, R.drawable.b35, R.drawable.b36, R.drawable.b37, R.drawable.b38, R.drawable.b39,
			R.drawable.b40, R.drawable.b41, R.drawable.b42, R.drawable.b43, R.drawable.b44, R.drawable.b45, R.drawable.b46, R.drawable.b47,
			R.drawable.b48, R.drawable.b49, R.drawable.b50, R.drawable.b51, R.drawable.b52, R.drawable.b53, R.drawable.b54, R.drawable.b55,
			R.drawable.b56, R.drawable.b57, R.drawable.b58, R.drawable.b59, R.drawable.b60, R.drawable.b61, R.drawable.b62, R.drawable.b63,
			R.drawable.b64, R.drawable.b65, R.drawable.b66, R.drawable.b67, R.drawable.b68, R.drawable.b69, R.drawable.b70, R.drawable.b71,
			R.drawable.b72, R.drawable.b73, R.drawable.b74, R.drawable.b75, R.drawable.b76, R.drawable.b77, R.drawable.b78, R.drawable.b79,
			R.drawable.b80, R.drawable.b81, R.drawable.b82, R.drawable.b83, R.drawable.b84, R.drawable.b85, R.drawable.b86, R.drawable.b87,
			R.drawable.b88, R.drawable.b89, R.drawable.b90, R.drawable.b91, R.drawable.b92, R.drawable.b93, R.drawable.b94, R.drawable.b95,
			R.drawable.b96, R.drawable.b97, R.drawable.b98, R.drawable.b99, R.drawable.b100, R.drawable.b101, R.drawable.b102, R.drawable.b103,
			R.drawable.b104, R.drawable.b105, R.drawable.b106, R.drawable.b107, R.drawable.b108, R.drawable.b109, R.drawable.b110, R.drawable.b111,
			R.drawable.b112, R.drawable.b113, R.drawable.b114, R.drawable.b115, R.drawable.b116, R.drawable.b117, R.drawable.b118, R.drawable.b119,
			R.drawable.b120, R.drawable.b121, R.drawable.b122, R.drawable.b123, R.drawable.b124, R.drawable.b125, R.drawable.b126, R.drawable.b127,
			R.drawable.b128, R.drawable.b129, R.drawable.b130, R.drawable.b131, R.drawable.b132, R.drawable.b133, R.drawable.b134, R.drawable.b135,
			R.drawable.b136, R.drawable.b137, R.drawable.b138, R.drawable.b139, R.drawable.b140,
	};

	/**
	 * Names for the second set, in the same order as expressionImgs2: "/b12" names entry 12. Its
	 * length must match expressionImgs2, and new entries go only at the end of both arrays.
	 */
	public static String[] expressionImgNames2 = new String[] {
			"/b0", "/b1", "/b2", "/b3", "/b4", "/b5", "/b6", "/b7", "/b8", "/b9",
			"/b10", "/b11", "/b12", "/b13", "/b14", "/b15", "/b16", "/b17", "/b18", "/b19",
			"/b20", "/b21", "/b22", "/b23", "/b24", "/b25", "/b26", "/b27", "/b28", "/b29",
			"/b30", "/b31", "/b32", "/b33", "/b34", "/b35", "/b36", "/b37", "/b38", "/b39",
			"/b40", "/b41", "/b42", "/b43", "/b44", "/b45", "/b46", "/b47", "/b48", "/b49",
			"/b50", "/b51", "/b52", "/b53", "/b54", "/b55", "/b56", "/b57", "/b58", "/b59",
			"/b60", "/b61", "/b62", "/b63", "/b64", "/b65", "/b66", "/b67", "/b68", "/b69",
			"/b70", "/b71", "/b72", "/b73", "/b74", "/b75", "/b76", "/b77", "/b78", "/b79",
			"/b80", "/b81", "/b82", "/b83", "/b84", "/b85", "/b86", "/b87", "/b88", "/b89",
			"/b90", "/b91", "/b92", "/b93", "/b94", "/b95", "/b96", "/b97", "/b98", "/b99",
			"/b100", "/b101", "/b102", "/b103", "/b104", "/b105", "/b106", "/b107", "/b108", "/b109",
			"/b110", "/b111", "/b112", "/b113", "/b114", "/b115", "/b116", "/b117", "/b118", "/b119",
			"/b120", "/b121", "/b122", "/b123", "/b124", "/b125", "/b126", "/b127", "/b128", "/b129",
			"/b130", "/b131", "/b132", "/b133", "/b134", "/b135", "/b136", "/b137", "/b138", "/b139",
			"/b140",
	};
}
