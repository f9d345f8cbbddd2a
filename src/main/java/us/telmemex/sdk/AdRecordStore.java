/*
 * Saves one ad configuration result (per-network app IDs and keys, an ordered list of ad network
 * types, and a timestamp) to a private SharedPreferences file and rebuilds it on request. The save
 * method writes a flag, the date as epoch milliseconds, eight ID strings and a joined string of
 * mode names in a single commit. The load method returns null unless its flag is set, then reads
 * each value back and turns the mode string into enum constants through parseEnums.
 */
package us.telmemex.sdk;

import decoder.StringDecoder;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import us.telmemex.sdk.model.AdNetworkType;
import us.telmemex.sdk.model.AdResult;
import us.telmemex.sdk.model.AdInfo;
import us.telmemex.sdk.model.ModeList;

/**
 * Persists the most recent {@link AdResult} to a private SharedPreferences file.
 */
public final class AdRecordStore {

    // region Fields
    private SharedPreferences preferences;
    // endregion

    public AdRecordStore(Context applicationContext, String fileName) {
        // MODE_PRIVATE limits the file to this app; any instance opened with the same fileName
        // reads and writes the same stored values.
        preferences = applicationContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    // region Public
    public final boolean hasResult() {
        // Returns false when the flag has never been written, for example on first run.
        return preferences.getBoolean(StringDecoder.decode(""), false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the method returns, at the cost of
     * blocking the caller.
     */
    public final void markDone() {
        preferences.edit().putBoolean(StringDecoder.decode(""), true).commit();
    }

    /**
     * The result, its info, its date and its mode list must all be non-null, or a
     * NullPointerException is thrown before anything is committed.
     */
    public final void save(AdResult result) {
        SharedPreferences.Editor editor = preferences.edit()
                .putBoolean(StringDecoder.decode(""), true)
                .putLong(StringDecoder.decode(""), result.getDate().getTime())
                .putString(StringDecoder.decode(""), result.getInfo().getStartAppAppId())
                .putString(StringDecoder.decode(""), result.getInfo().getAdColonyAppId())
                .putString(StringDecoder.decode(""), result.getInfo().getAdColonyZoneId())
                .putString(StringDecoder.decode(""), result.getInfo().getAppLovinSdkKey())
                .putString(StringDecoder.decode(""), result.getInfo().getChartboostAppId())
                .putString(StringDecoder.decode(""), result.getInfo().getChartboostAppSignature())
                .putString(StringDecoder.decode(""), result.getInfo().getUnityGameId())
                .putString(StringDecoder.decode(""), result.getInfo().getVungleAppId());
        String modesKey = StringDecoder.decode("");
        List<AdNetworkType> modes = result.getModeList().getModes();
        // Join the enum names with a separator
        StringBuilder builder = new StringBuilder();
        for (AdNetworkType mode : modes) {
            builder.append(mode.name());
            builder.append(StringDecoder.decode(""));
        }
        // Removes the final character so the string does not end with the separator; an empty mode
        // list stores an empty string.
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        // All of the puts above are committed together in this one call.
        editor.putString(modesKey, builder.toString()).commit();
    }

    public final AdResult load() {
        if (!preferences.getBoolean(StringDecoder.decode(""), false)) {
            return null; // Empty
        }

        // The argument order must match the getter order used in save; any missing value comes
        // back as null.
        AdInfo adInfo = new AdInfo(
                preferences.getString(StringDecoder.decode(""), null),
                preferences.getString(StringDecoder.decode(""), null),
                preferences.getString(StringDecoder.decode(""), null),
                preferences.getString(StringDecoder.decode(""), null),
                preferences.getString(StringDecoder.decode(""), null),
                preferences.getString(StringDecoder.decode(""), null),
                preferences.getString(StringDecoder.decode(""), null),
                preferences.getString(StringDecoder.decode(""), null)
        );
        ModeList modeList = new ModeList(parseEnums(preferences.getString(StringDecoder.decode(""), null), AdNetworkType.class));

        // A missing timestamp falls back to 0, the Unix epoch.
        return new AdResult(adInfo, modeList, new Date(preferences.getLong(StringDecoder.decode(""), 0L)));
    }
    // endregion

    // region Private
    private static <T extends Enum<T>> List<T> parseEnums(String value, Class<T> enumType) {
        // Returns an immutable empty list here, but a mutable ArrayList on the other path.
        if (value == null || value.isEmpty())
            return Collections.emptyList();

        List<T> list = new ArrayList<T>();
        // split treats its argument as a regular expression, and Enum.valueOf throws
        // IllegalArgumentException for any stored name that no longer matches a constant.
        String[] parts = value.split(StringDecoder.decode(""));
        for (String part : parts)
            list.add(Enum.valueOf(enumType, part));
        return list;
    }
    // endregion
}
