// Stand-in for the smaxe RTMP client library (com.smaxe.uv, not served by any registry): reads
// FLV tags. A tag is an 11-byte header (type, 3-byte data size, 3-byte timestamp and its
// extension byte, 3-byte stream id), the data, then the 4-byte size of the tag just read.
package com.smaxe.uv.fformat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class Flv {

	public interface ITagProcessor {

		/** tagType 8 audio, 9 video, 18 script data; stream holds exactly the tag's data */
		void onTag(int tagType, int dataSize, long timestamp, InputStream stream) throws IOException;

		void onTagSize(int tagSize);
	}

	private Flv() {
	}

	/** reads one tag from in and hands it to processor; false when in has no more tags */
	public static boolean readTag(InputStream in, ITagProcessor processor) throws IOException {
		int type = in.read();
		if (type < 0) {
			return false;
		}
		DataInputStream din = new DataInputStream(in);
		byte[] header = new byte[10];
		byte[] data;
		try {
			din.readFully(header);
			int size = ((header[0] & 0xff) << 16) | ((header[1] & 0xff) << 8) | (header[2] & 0xff);
			data = new byte[size];
			din.readFully(data);
		} catch (EOFException e) {
			return false;
		}
		long timestamp = ((header[6] & 0xffL) << 24) | ((header[3] & 0xff) << 16) | ((header[4] & 0xff) << 8)
				| (header[5] & 0xff);
		processor.onTag(type & 0x1f, data.length, timestamp, new ByteArrayInputStream(data));
		try {
			processor.onTagSize(din.readInt());
		} catch (EOFException e) {
			return false;
		}
		return true;
	}
}
