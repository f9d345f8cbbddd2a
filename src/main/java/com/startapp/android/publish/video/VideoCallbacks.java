package com.startapp.android.publish.video;

/**
 * Listeners of a video download as the ad load sees them. Each bridges to its counterpart in
 * {@link VideoDownloadListener}, which is what {@link com.startapp.android.publish.cache.VideoCache} takes.
 */
public class VideoCallbacks {

	/** Told the local path of the cached video, or null when it could not be cached. */
	public interface VideoReadyListener extends VideoDownloadListener.VideoReadyListener {
		void onReady(String videoPath);

		@Override
		default void onVideoReady(String videoPath) {
			onReady(videoPath);
		}
	}

	public interface VideoErrorListener {
		void onVideoError(String videoPath);
	}
}
