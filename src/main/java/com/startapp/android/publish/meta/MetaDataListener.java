package com.startapp.android.publish.meta;

/**
 * Told when the settings (MetaData) have loaded or failed to load.
 */
public interface MetaDataListener {

	void onFinishLoadingMeta();

	void onFailedLoadingMeta();
}
