package com.startapp.android.publish.cache;

import aeent.StringDecoder;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.startapp.android.publish.model.MetaData;
import com.startapp.android.publish.util.DebugLog;
import com.startapp.android.publish.util.FileStore;
import com.startapp.android.publish.video.VideoCallbacks.VideoErrorListener;
import com.startapp.android.publish.video.VideoDownloadListener;
import com.startapp.android.publish.video.VideoDownloadListener.VideoReadyListener;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;

/** 
 * Cache is holding a FIFO queue of the cached videos.
 * The max size of the cache is taken from the video configuration of {@link MetaData}.
 * If a new file is added to the queue when the list size is max we make sure the first video isn't referenced before deleting
 * Loading of the cache occurs when one of its public methods is called (not from the constructor) and only once.
 */
public class VideoCache {
	
	private static VideoCache instance = new VideoCache();
	
	private LinkedList<CachedVideo> cachedVideos;
	
	private VideoCache() {
	}

	public void cacheVideo(final Context context, final String urlString,
			final VideoReadyListener listener, final VideoErrorListener errorListener) {
		startDownload(context, urlString, listener, errorListener);
	}
	
	/** Inner method that downloads the video and adds it to the cache */
	private void startDownload(final Context context, final String urlString,
			final VideoReadyListener listener, final VideoErrorListener errorListener) {
		DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + urlString);
		loadCache(context);
		StringDecoder.decode("");
		URL videoUrl = null;
		try {
			videoUrl = new URL(urlString);
			String fileName = videoUrl.getHost() + 
					videoUrl.getPath().replace(StringDecoder.decode(""), StringDecoder.decode(""));

			if (fileName.lastIndexOf('.') > 0) try {
				// hash the file name without its extension and use the result as file name with the same extension
				String fileNameNoExtension = fileName.substring(0, fileName.lastIndexOf('.'));
				String fileExtension = fileName.substring(fileName.lastIndexOf('.'));
				MessageDigest algorithm = MessageDigest.getInstance(StringDecoder.decode(""));
				byte[] digest = algorithm.digest(fileNameNoExtension.getBytes());
				String hashedName = Base64.encodeToString(digest, Base64.DEFAULT).replaceAll(StringDecoder.decode(""), StringDecoder.decode(""));
				fileName = hashedName + fileExtension;
			} catch (NoSuchAlgorithmException e) {
				Log.e(StringDecoder.decode(""), StringDecoder.decode("") + fileName, e);
			}
			
			final CachedVideo cacheItem = new CachedVideo(fileName);
			final VideoReadyListener innerReadyListener = new VideoReadyListener() {
				@Override
				public void onVideoReady(String path) {
					if (listener != null) {
						listener.onVideoReady(path);
					}
					//update the cache
					if (path != null) {
						cacheItem.setTimestamp(System.currentTimeMillis());
						cacheItem.setPath(path);
						addToCache(context, cacheItem);
					}
				}
			};
			VideoErrorListener videoErrorListener = new VideoErrorListener() {
				@Override
				public void onVideoError(String errorMessage) {
					if (errorListener != null) {
						errorListener.onVideoError(errorMessage);
					}
				}
			};
			new VideoDownloadListener(context, videoUrl, fileName, innerReadyListener, videoErrorListener).start();
		} catch (MalformedURLException e) {
			Log.e(StringDecoder.decode(""), StringDecoder.decode("") + videoUrl, e);
			if (listener != null) {
				listener.onVideoReady(null);
			}
		}
		
	}
	
	/** 
	 * Add the given {@link CachedVideo} to the cache list. 
	 * If the list is at the max {@link #trimCache(int)} will try to remove a video from the list 
	 */
	private void addToCache(Context context, CachedVideo toCache) {
		if (cachedVideos.contains(toCache)) {
			cachedVideos.remove(toCache);
			DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + toCache.getFileName() + StringDecoder.decode("") + cachedVideos.size());
		}
		//makes room for saving the new cached video
		trimCache(MetaData.getInstance().getVideoConfig().getMaxCachedVideos() - 1);
		cachedVideos.add(toCache);
		saveCache(context);
		DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + toCache.getFileName() + StringDecoder.decode("") + cachedVideos.size());
		}

	/** 
	 * Trims the cache until its max size is the given size. if a video is being referenced by {@link AdCache} not to delete it.
	 * @return	<code>true</code> if cache was trimmed.
	 */
	protected boolean trimCache(int maxSize) {
		boolean wasTrimmed = false;
		Iterator<CachedVideo> iterator = cachedVideos.iterator();
		while (iterator.hasNext() && cachedVideos.size() > maxSize) {
			CachedVideo video = iterator.next();
			if (!AdCache.getInstance().isVideoPathCached(video.getPath())) {
				wasTrimmed = true;
				iterator.remove();
				//delete video file
				if (video.getPath() != null) {
					new File(video.getPath()).delete(); 
					DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + maxSize + StringDecoder.decode("")
							+ video.getFileName() + StringDecoder.decode("") + cachedVideos.size());
				}
			}
		}
		return wasTrimmed;
	}
	
	/** Load the cache list from disk */
	private void loadCache(Context context) {
		if (cachedVideos == null) {
			cachedVideos = FileStore.load(context, StringDecoder.decode(""), LinkedList.class);
			if (cachedVideos == null) {
				cachedVideos = new LinkedList<CachedVideo>();
			}
			boolean trimmedTooMany = trimCache(MetaData.getInstance().getVideoConfig().getMaxCachedVideos());
			if (trimmedTooMany) {
				saveCache(context);
			}
		}
	}
	
	/** Save the cache list to disk */
	private void saveCache(Context context) {
		FileStore.save(context, StringDecoder.decode(""), cachedVideos);
	}

	/** 
	 * @return the singleton instance of the VideoCache
	 */
	public static VideoCache getInstance() {
		return instance;
	}

}
