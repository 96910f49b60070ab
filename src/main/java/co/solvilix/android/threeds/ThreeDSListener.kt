package co.solvilix.android.threeds

import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent

/**
 * Receives the outcome of an authorization: completion, an unsupported (3DS 1) challenge, or a
 * failure as an SDK exception, a protocol error event or a runtime error event.
 */
interface ThreeDSListener {
    fun onCompleted(completionEvent: CompletionEvent)
    fun onUnsupported()
    fun onFailure(exception: SDKRuntimeException)
    fun onFailure(protocolErrorEvent: ProtocolErrorEvent)
    fun onFailure(runtimeErrorEvent: RuntimeErrorEvent)
}
