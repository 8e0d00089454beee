/*
 * Groups constants for the com.baidu.location package; the interface is package-private, so only
 * classes in that package see them, and interface fields are implicitly public, static and final.
 */
package com.baidu.location;

import android.os.Environment;

interface au {
	public final static String h_2 = "baidu_location_service";
	/**
	 * Built once when the interface is initialized, from the external storage path at that moment,
	 * so later changes to that path are not reflected.
	 */
	public final static String H = Environment
			.getExternalStorageDirectory().getPath() + "/baidu/tempdata";

	/**
	 * A char literal assigned to an int stores the character's code value, so this and the other
	 * quoted constants are ordinary numbers.
	 */
	public final static int A = '7';
	public final static int B = '3';
	public final static int C = '5';
	public final static int D = '\r';
	public final static int E = 12000;
	public final static int F = 22;
	public final static int G = 'A';
	public final static int I = 207;
	public final static int J = 21;
	public final static int K = 1;
	public final static int L = '=';
	public final static int M = '@';
	public final static int N = 5120;
	public final static int O = 205;
	public final static int P = 11;
	public final static int b = 204;
	/**
	 * Distinct names may share a value; K and this one both equal 1.
	 */
	public final static int byte_ = 1;
	public final static int c_3 = 0;
	public final static int case_ = 43;
	public final static int char_ = 26;
	public final static int d_3 = 42;
	public final static int do_ = 25;
	public final static int e_3 = '4';
	public final static int else_ = '\f';
	public final static int f_2 = 110;
	public final static int for_ = 2;
	public final static int g = 31;
	public final static int goto_ = 14;
	public final static int p_2 = 15;

	public final static int i_2 = 206;
	public final static int if_ = 203;
	public final static int int_ = 111;
	public final static int j_2 = 3;
	public final static int k_2 = 101;
	public final static int l = '9';
	public final static int long_ = 202;
	public final static int m_2 = 28;
	public final static int n = 23;
	public final static int new_ = 208;
	public final static int o_2 = 27;
	public final static int q_2 = 4;
	public final static int s_2 = 201;
	public final static int t_2 = '>';
	public final static int r_2 = '?';
	public final static int try_ = 92;
	public final static int u_2 = '[';
	public final static int v_2 = 71;
	public final static int void_ = 24;
	public final static int w_2 = ')';
	public final static int x_2 = 81;
	public final static int y = '8';
	public final static int z = '6';
}
