/*
 * Runs a background thread that reads 160-sample PCM frames from the microphone, Speex-encodes
 * each one and emits it through fireOnAudioData. Each frame carries a millisecond timestamp
 * counted from the start of recording. publishSpeexAudio starts the thread, and stopPublish clears
 * the flag the loop polls. closeAll stops the loop, waits for the thread, then closes the encoder,
 * so it must be the last call.
 */
package cn.com.pelrovio.projectk.rmtp;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.gauss.speex.encode.Speex;
import com.smaxe.uv.client.microphone.AbstractMicrophone;
import com.smaxe.uv.stream.MediaData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 会议里自己的声音：从麦克风录 8kHz 单声道，Speex 编码，每帧作为 FLV 音频数据（首字节 0xB2：Speex、16 位、单声道）
 * 交给发布它的流（RtmpClient.publish 里 attachAudio）。
 */
public class AudioCenter extends AbstractMicrophone {

	private static final int SAMPLE_RATE = 8000;
	/** Speex 窄带一帧 160 个采样（20ms） */
	private static final int FRAME_SIZE = 160;
	private static final byte FLV_SPEEX_HEADER = (byte) 0xB2;

	private Speex mSpeex;
	/**
	 * Written by caller threads and read by the record loop, hence volatile. The loop also resets
	 * it when the recorder fails to initialise, so a later publishSpeexAudio can retry.
	 */
	private volatile boolean isPublishing = false;
	private Thread mRecordThread;

	public AudioCenter() {
		mSpeex = new Speex();
		mSpeex.init();
	}

	/**
	 * 开始录音并发布（已在发布时不重复开始）
	 */
	public synchronized void publishSpeexAudio() {
		if (isPublishing) {
			return;
		}
		isPublishing = true;
		mRecordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		});
		mRecordThread.start();
	}

	private void record() {
		// At least 320 bytes, i.e. one frame of 160 16-bit samples, even if the platform minimum
		// is smaller.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), FRAME_SIZE * 2);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
			recorder.release();
			isPublishing = false;
			return;
		}
		short[] frame = new short[FRAME_SIZE];
		byte[] encoded = new byte[FRAME_SIZE * 2];
		long start = System.currentTimeMillis();
		recorder.startRecording();
		while (isPublishing) {
			int read = recorder.read(frame, 0, FRAME_SIZE);
			if (read <= 0) {
				continue;
			}
			int size = mSpeex.encode(frame, 0, encoded, read);
			if (size > 0) {
				// One packet is the header byte followed by the encoded bytes, e.g. 20 encoded
				// bytes give a 21-byte array; each read() returns a new stream over it.
				final byte[] data = new byte[size + 1];
				data[0] = FLV_SPEEX_HEADER;
				System.arraycopy(encoded, 0, data, 1, size);
				fireOnAudioData(System.currentTimeMillis() - start, new MediaData() {
					@Override
					public InputStream read() {
						return new ByteArrayInputStream(data);
					}
				});
			}
		}
		recorder.stop();
		recorder.release();
	}

	/**
	 * 停止录音（不再发布声音）
	 */
	public void stopPublish() {
		isPublishing = false;
	}

	/**
	 * 离开会议时：停止录音、释放编码器
	 */
	public void closeAll() {
		stopPublish();
		if (mRecordThread != null) {
			try {
				// Waits at most one second for the loop to exit and release the recorder before
				// the encoder is closed.
				mRecordThread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mSpeex.close();
	}
}
