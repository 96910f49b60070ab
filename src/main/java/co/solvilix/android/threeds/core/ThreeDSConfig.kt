/*
 * Holds SDK settings: an optional UI customization and a maximum timeout in minutes, plus fixed
 * internal limits. A config is built either directly or through Builder. The companion keeps a
 * process-wide default, which initialize replaces.
 */
package co.solvilix.android.threeds.core

import co.solvilix.android.threeds.customization.UiCustomization

class ThreeDSConfig(
    val uiCustomization: UiCustomization? = null,
    val sdkMaximumTimeoutMins: Int = defaultSdkMaximumTimeoutMins
) {

    /**
     * For example, the default of 5 minutes becomes 300,000 ms.
     */
    internal val sdkMaximumTimeoutMillis: Long = sdkMaximumTimeoutMins * 60_000L
    internal val requestMaximumTimeoutMillis: Long = 10_000L
    internal val challengeProcessingScreenMinimumTime: Long = 2_000L
    internal val sdkVersion: String = "1.0.0"

    class Builder {
        private var uiCustomization: UiCustomization? = null
        private var timeout = defaultSdkMaximumTimeoutMins

        fun uiCustomization(uiCustomization: UiCustomization) = apply {
            this.uiCustomization = uiCustomization
        }

        fun timeout(timeout: Int) = apply {
            this.timeout = timeout
        }

        fun build() = ThreeDSConfig(uiCustomization, timeout)
    }

    companion object {
        private const val defaultSdkMaximumTimeoutMins = 5

        /**
         * Until initialize is called, this has no customization and a 5-minute timeout.
         */
        var default: ThreeDSConfig = ThreeDSConfig()
            private set

        fun initialize(threeDSConfig: ThreeDSConfig) {
            default = threeDSConfig
        }
    }
}
