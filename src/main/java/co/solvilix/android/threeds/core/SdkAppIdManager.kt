/*
 * Returns an identifier for each install, kept in encrypted preferences. On the first call, with
 * nothing stored, it creates a random UUID and saves it.
 */
package co.solvilix.android.threeds.core

import android.content.Context
import android.content.SharedPreferences
import threeds.crypto.EncryptedPrefsProvider
import java.util.UUID

class SdkAppIdManager(private val preferences: SharedPreferences) {
    constructor(context: Context) : this(EncryptedPrefsProvider(context).getEncryptedPreferences())

    fun getSdkAppId(): String {
        val sdkAppId = preferences.getString(SDK_APP_ID, null)

        // apply() writes in the background, and later calls return the stored value.
        return sdkAppId ?: UUID.randomUUID().toString()
            .also { preferences.edit().putString(SDK_APP_ID, it).apply() }
    }

    companion object {
        private const val SDK_APP_ID = "co.solvilix.android.threeds.sdk_app_id"
    }
}
