package com.startapp.android.publish.video;

/**
 * Listeners of a video download. The ad load's ready listener is a {@link VideoDownloadListener.VideoReadyListener}
 * and VideoDownloadListener's second listener is a {@link VideoErrorListener}: the pairs that
 * {@link com.startapp.android.publish.cache.VideoCache#cacheVideo} takes.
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

	/** Told the path of the video once cached (VideoDownloadListener calls it on success only). */
	public interface VideoErrorListener {
		void onVideoError(String videoPath);
	}
}
