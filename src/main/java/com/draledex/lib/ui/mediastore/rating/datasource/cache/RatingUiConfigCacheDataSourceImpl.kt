/*
 * Caches the rating UI config as Gson JSON in the default SharedPreferences, together with an
 * expiry timestamp set 12 hours after the write. put serializes the config and stores both values.
 * get reads them back, returns null when no expiry was stored or the expiry has passed, and
 * otherwise deserializes the JSON. Expiry is compared in epoch milliseconds.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.cache

import android.content.Context
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.draledex.lib.ui.mediastore.rating.data.dataSource.RatingUiConfigCacheDataSource
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig

import java.util.Calendar
import java.util.TimeZone

private const val KEY_FEATURE_CONFIG = "remote_config_rating"
private const val KEY_FEATURE_CONFIG_EXPIRATION = "remote_config_rating_expiration"

class RatingUiConfigCacheDataSourceImpl(private val mContext: Context) : RatingUiConfigCacheDataSource {

    override fun put(domainRatingUiConfig: DomainRatingUiConfig) {
        try {
            val ratingUiConfigJson = Gson().toJson(domainRatingUiConfig, DomainRatingUiConfig::class.java)
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(KEY_FEATURE_CONFIG, ratingUiConfigJson).apply()
            PreferenceManager
                    .getDefaultSharedPreferences(mContext)
                    .edit()
                    .putLong(KEY_FEATURE_CONFIG_EXPIRATION, buildExpirationDateInMilli())
                    .apply()
        } catch (e: Exception) {
            // Any serialization or preferences error is swallowed, leaving the earlier cached
            // values in place.
            e.printStackTrace()
        }
    }

    override fun get(): DomainRatingUiConfig? {

        val ratingUiConfigJson = PreferenceManager.getDefaultSharedPreferences(mContext).getString(KEY_FEATURE_CONFIG, "")
        ratingUiConfigJson ?: return null

        val ratingUiConfigExpirationDate = PreferenceManager
                .getDefaultSharedPreferences(mContext).getLong(KEY_FEATURE_CONFIG_EXPIRATION, -1)

        // A missing expiry means put never stored one, so the cache counts as empty.
        if (ratingUiConfigExpirationDate == -1L)
            return null

        // The entry expires at the exact expiry instant: written at 08:00 UTC, a read at 20:00 UTC
        // returns null.
        if (isDataExpired(ratingUiConfigExpirationDate))
            return null

        return Gson().fromJson(ratingUiConfigJson, DomainRatingUiConfig::class.java)
    }

    /**
     * Check if the cached data has expired.
     * @return True if it has expired, false if it's still valid.
     */
    private fun isDataExpired(expirationDateInMilli: Long) = getCurrentDateInMilli() >= expirationDateInMilli

    private fun getCurrentDateInMilli(): Long {
        // timeInMillis is epoch time whatever the zone, so the zone affects only calendar-field
        // arithmetic.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE))
        return calendar.timeInMillis
    }

    /**
     * Build the expiration date of the cached data.
     * The data is going to be valid only up to 12 hours from now.
     */
    private fun buildExpirationDateInMilli(): Long {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE))
        // UTC has no daylight-saving shifts, so adding 12 hours always lands exactly 12 ×
        // 3,600,000 ms ahead.
        calendar.add(Calendar.HOUR_OF_DAY, CACHE_VALIDITY_IN_HOUR)
        return calendar.timeInMillis
    }

    companion object {
        const val CACHE_VALIDITY_IN_HOUR = 12
        const val TIME_ZONE = "UTC"
    }
}
