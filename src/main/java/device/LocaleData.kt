/*
 * Reports two locale entries: the primary locale as language-country, and the number of locales
 * the runtime makes available, as a count string.
 */
package device

import androidx.core.os.LocaleListCompat
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import java.util.Locale

class LocaleData : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        // Falls back to Locale.getDefault() when the compat list has no first entry. A locale with
        // no country yields a trailing hyphen, as in "en-".
        val defaultLocale = LocaleListCompat.getDefault()[0] ?: Locale.getDefault()

        return listOf(
            DeviceDataImpl(
                parameter = "Locale",
                identifier = "C005",
                result = Result.Success("${defaultLocale.language}-${defaultLocale.country}")
            ),
            DeviceDataImpl(
                parameter = "Available locales",
                identifier = "A130",
                result = Result.Success(Locale.getAvailableLocales().size.toString())
            )
        )
    }
}
