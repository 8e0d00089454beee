/*
 * startUpload goes over the same request twice. It first builds the parameter block, each file
 * part header and the closing boundary, and adds them to the file sizes to get the body length. It
 * then opens the connection in fixed-length mode and writes the same bytes in the same order. The
 * listener therefore sees onStart, a run of onProgress calls and one onStop, all queued on the
 * main looper in that order, and getInstant hands out one shared instance.
 */
package cn.com.pelrovio.projectk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 执行 UploadRequest：在调用的线程里（不能是主线程）把参数和文件以 multipart/form-data POST 出去，
 * 进度和结果通过 UploadProgressUpdate 回到主线程。
 */
public class UploadService {

	private static final String BOUNDARY = "----ProjectkUploadBoundary";
	private static final String LINE_END = "\r\n";
	private static UploadService instant;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private UploadService() {
	}

	/**
	 * Synchronized so two threads calling at once still share one instance; the Handler made with
	 * it is bound to the main looper whichever thread calls first.
	 */
	public static synchronized UploadService getInstant() {
		if (instant == null) {
			instant = new UploadService();
		}
		return instant;
	}

	public void startUpload(UploadRequest request) throws IOException {
		final UploadRequest.UploadProgressUpdate update = request.getProgressUpdate();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				update.onStart();
			}
		});

		// 先拼出各段的头，算出总长度
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> entry : request.getParameters().entrySet()) {
			params.append("--").append(BOUNDARY).append(LINE_END);
			params.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
			params.append(LINE_END).append(entry.getValue()).append(LINE_END);
		}
		// Each parameter is a boundary line, a disposition header, a blank line, then the value
		// and a line break. Converting to UTF-8 first means total counts bytes, not chars, so
		// non-ASCII values are measured correctly.
		byte[] paramBytes = params.toString().getBytes("UTF-8");
		byte[][] fileHeads = new byte[request.getFiles().size()][];
		long total = paramBytes.length;
		for (int i = 0; i < fileHeads.length; i++) {
			UploadRequest.FileToUpload file = request.getFiles().get(i);
			String head = "--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + file.paramName
					+ "\"; filename=\"" + new File(file.path).getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END;
			fileHeads[i] = head.getBytes("UTF-8");
			// Each file adds its header bytes, its size on disk, and the two-byte line break
			// written after its content; a 1000-byte file with a 120-byte header adds 1122.
			total += fileHeads[i].length + new File(file.path).length() + LINE_END.length();
		}
		// The closing boundary ends in two dashes and is always counted, so total is never 0 and
		// the percentage in postProgress never divides by zero.
		byte[] tail = ("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8");
		total += tail.length;

		HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// The bytes written below must match this declared length exactly, so the files must
			// keep the sizes measured above until they are read.
			conn.setFixedLengthStreamingMode((int) total);

			OutputStream out = conn.getOutputStream();
			long done = 0;
			out.write(paramBytes);
			done += paramBytes.length;
			byte[] buffer = new byte[4096];
			for (int i = 0; i < fileHeads.length; i++) {
				out.write(fileHeads[i]);
				done += fileHeads[i].length;
				InputStream in = new FileInputStream(request.getFiles().get(i).path);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						// Progress is posted after every buffer of up to 4096 bytes; 2048 bytes
						// done of 8192 gives 2048*100/8192 = 25.
						postProgress(update, done, total);
					}
				} finally {
					in.close();
				}
				// The line break after each file's content matches the LINE_END counted for that
				// file above.
				out.write(LINE_END.getBytes("UTF-8"));
				done += LINE_END.length();
			}
			out.write(tail);
			done += tail.length;
			out.flush();
			out.close();
			// After the tail, done equals total, so this last report is 100.
			postProgress(update, done, total);

			final int statusCode = conn.getResponseCode();
			// For status 400 and above the error stream is read instead, and it can be null, which
			// leaves the body empty; onStop gets the status either way.
			InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			if (in != null) {
				int len;
				while ((len = in.read(buffer)) != -1) {
					response.write(buffer, 0, len);
				}
				in.close();
			}
			final String body = response.toString("UTF-8");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					update.onStop(statusCode, body);
				}
			});
		} finally {
			// disconnect runs even when a write or read throws; the IOException then reaches the
			// caller and no onStop is posted after the onStart.
			conn.disconnect();
		}
	}

	/**
	 * done and total are captured as finals at call time, so each queued message reports the count
	 * of that moment while the loop goes on.
	 */
	private void postProgress(final UploadRequest.UploadProgressUpdate update, final long done, final long total) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				update.onProgress((int) (done * 100 / total), done, total);
			}
		});
	}
}
