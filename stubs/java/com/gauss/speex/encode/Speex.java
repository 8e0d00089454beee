// Stand-in for the Speex codec binding (com.gauss.speex, a native library that no registry
// serves). The codec is not rebuilt: decode gives no samples, encode no bytes.
package com.gauss.speex.encode;

public class Speex {

	public void init() {
	}

	/** decodes size bytes of encoded into lin; returns the number of samples written (none here) */
	public int decode(byte[] encoded, short[] lin, int size) {
		return 0;
	}

	/** encodes size samples of lin from offset into encoded; returns the bytes written (none here) */
	public int encode(short[] lin, int offset, byte[] encoded, int size) {
		return 0;
	}

	public void close() {
	}
}
