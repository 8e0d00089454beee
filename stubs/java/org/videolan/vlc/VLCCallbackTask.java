// Stand-in for the VLC for Android app's helpers (org.videolan.vlc): runs run() off the main
// thread.
package org.videolan.vlc;

import android.content.Context;
import android.os.AsyncTask;

public abstract class VLCCallbackTask extends AsyncTask<Void, Void, Void> {

	/**
	 * context is ignored; the app shows a progress dialog.
	 */
	public VLCCallbackTask(Context context) {
	}

	public abstract void run();

	@Override
	protected Void doInBackground(Void... params) {
		run();
		return null;
	}
}
