/*
 * Plays the audio of an incoming FLV stream. Each FLV chunk is split into tags, and audio tags are
 * queued as byte arrays in a shared Vector. A background thread, started by the constructor, takes
 * them in order, decodes the Speex payload and writes PCM to an AudioTrack. Calling stop ends that
 * thread's loop; the thread then stops and releases the track and closes the decoder. Metadata is
 * passed to the base class.
 */
package cn.com.pelrovio.projectk.rmtp;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import cn.com.pelrovio.projectk.BaseApplication;

import com.gauss.speex.encode.Speex;
import com.smaxe.uv.client.video.AbstractVideo;
import com.smaxe.uv.fformat.Flv;
import com.smaxe.uv.stream.MediaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class MyFlvVideo extends AbstractVideo {

	private static final String TAG = MyFlvVideo.class.getSimpleName();
	private Speex speex;
	/**
	 * Filled by the tag callback and drained by the player thread; Vector's synchronized methods
	 * let both threads use it.
	 */
	private Vector<byte[]> data;
	private AudioPlayerTag playerTag;
	private AudioPlayer player;
	public MyFlvVideo(){
		super();
		speex = new Speex();
		speex.init();
		data = new Vector<byte[]>();
		playerTag = new AudioPlayerTag();
		player = new AudioPlayer();
		Thread thread = new Thread(player);
		thread.start();
	}
	
	public void stop(){
		if(player!=null){
			player.stop();
		}
	}
	@Override
	public void onMetaData(Object metaData) {
		super.onMetaData(metaData);
	}
	@Override
	public void onFlvData(MediaData arg0) {
		try {
			InputStream in = arg0.read();
			// The loop body is empty because readTag passes each tag to playerTag.onTag; reading
			// stops once readTag returns false.
			while(Flv.readTag(in, playerTag)){
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String bytesToHexString(byte[] src, int len){   
	    StringBuilder stringBuilder = new StringBuilder("");   
	    if (src == null || len <= 0) {   
	        return null;   
	    }   
	    String sr = "";  
	    // Writes each byte as two hex digits and a space, breaking the line after every 16 bytes
	    // and after the last byte, so exactly 16 bytes end in two newlines.
	    for(int i=0;i<len;i++){
	    	String hv = bytesToHexString(src[i]);
	    	stringBuilder.append(hv + " ");
	    	if((i+1)%16==0){
    			stringBuilder.append(sr);
    			stringBuilder.append("\n");
    			sr="";
    		}
	    	if(i==len-1){
    			stringBuilder.append(sr);
    			stringBuilder.append("\n");
    			sr="";
    		}
	    }
	    return stringBuilder.toString();
	}
	  public String bytesToHexString(byte src){   
		    int v = src & 0xFF;
		    // Adding 0x100 forces three digits so the leading one can be dropped: 0x0A gives 266,
		    // then "10a", then "0a".
		    String hex = Integer.toString(v + 0x100, 16).substring(1); 
	        return hex;
	  }
	  
	class AudioPlayer implements Runnable{

		private boolean isPlay;
		private AudioTrack audioTrack;
		private static final int frequency = 8000;

		public AudioPlayer(){
			// Sets up 8000 Hz mono 16-bit output with twice the minimum buffer; the track starts
			// playing at once and waits for samples.
			int bufferSizeInBytes =
					AudioTrack.getMinBufferSize(frequency,
							AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, frequency,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSizeInBytes * 2, AudioTrack.MODE_STREAM);
			audioTrack.play();
			isPlay = true;
		}
		public void stop() {
			isPlay = false;
		}
		@Override
		public void run() {

			BaseApplication.getAudioManager();

			while (isPlay) {
				while(data.size()>0){
					byte[] encoded = data.remove(0);
					if(encoded!=null){
						// the first byte is the FLV audio header, the rest is the Speex frame
						byte[] realAudioData = new byte[encoded.length-1];
						System.arraycopy( encoded, 1, realAudioData, 0, realAudioData.length );
						// Decoded samples go into a 256-short buffer, and only the count that
						// decode returns is written.
						short[] decData = new short[256];
						int dec = speex.decode(realAudioData, decData, realAudioData.length);

						audioTrack.write(decData, 0,
								dec);
					}
					try {
						Thread.sleep(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			audioTrack.stop();
			audioTrack.release();
			speex.close();
		}

	}
	class AudioPlayerTag implements Flv.ITagProcessor{

		@Override
		public void onTag(int arg0, int arg1, long arg2, InputStream stream)
				throws IOException {
			// tag type 8 is an FLV audio tag
			if(arg0==8){

				try {
					// The whole remaining tag body is read in one call; reads that return zero and
					// bodies of exactly 11 bytes are not queued.
					byte[] audioData = new byte[stream.available()];
					int re = stream.read(audioData);
					if(re!=0&&audioData.length != 11){
						data.addElement(audioData);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onTagSize(int arg0) {
			
		}
		
	}
}
