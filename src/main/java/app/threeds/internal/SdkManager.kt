/*
 * Contract for one-time SDK setup and, after it, for getting challenge handlers.
 */
package app.threeds.internal

import android.content.Context

interface SdkManager {
    fun initialize(context: Context)
    fun getChallengeHandler(): ChallengeHandlerImpl
    fun ensureInitialized(context: Context)
}
