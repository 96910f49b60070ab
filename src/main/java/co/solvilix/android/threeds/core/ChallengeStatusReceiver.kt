/*
 * Defines how a challenge reports its outcome: completion, cancellation, timeout, protocol error
 * or runtime error. It also holds shared error code and message constants.
 */
package co.solvilix.android.threeds.core

import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent

interface ChallengeStatusReceiver {
    fun completed(completionEvent: CompletionEvent)
    fun cancelled()
    fun timedout()
    fun protocolError(protocolErrorEvent: ProtocolErrorEvent)
    fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent)

    companion object {
        const val ERROR_CODE = "999"
        const val RUNTIME_ERROR = "Runtime Exception"
        const val ACS_ERROR = "ACS Exception"
    }
}
