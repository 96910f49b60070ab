/*
 * Keeps one flag for whether setup has run. initialize stores the context and calls
 * SdkCore.Initializer, and after that each getChallengeHandler call returns a new handler. Before
 * setup, both that method and ensureInitialized throw SDKNotInitializedException.
 */
package app.threeds.internal

import android.content.Context
import co.solvilix.android.threeds.errors.SDKAlreadyInitializedException
import co.solvilix.android.threeds.errors.SDKNotInitializedException

class SdkManagerImpl : SdkManager {
    private lateinit var context: Context
    private var initialized = false

    override fun initialize(applicationContext: Context) {
        // A second call throws, so the context is set only once.
        if (initialized) throw SDKAlreadyInitializedException()

        context = applicationContext
        SdkCore.Initializer()

        initialized = true
    }

    override fun getChallengeHandler(): ChallengeHandlerImpl {
        if (initialized) {
            return ChallengeHandlerImpl(context)
        }

        throw SDKNotInitializedException()
    }

    override fun ensureInitialized(applicationContext: Context) {
        if (initialized) return

        throw SDKNotInitializedException()
    }
}
