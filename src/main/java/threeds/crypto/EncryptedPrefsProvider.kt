/*
 * Opens the encrypted preferences file "3ds-preferences", protected by an AES-256-GCM master key.
 * Key names are encrypted with AES-256-SIV and values with AES-256-GCM. Each call builds the
 * master key and the preferences object anew.
 */
package threeds.crypto

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Provides encrypted SharedPreferences.
 */
class EncryptedPrefsProvider(private val context: Context) {
    fun getEncryptedPreferences(): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return EncryptedSharedPreferences.create(
            context,
            "3ds-preferences",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
}
