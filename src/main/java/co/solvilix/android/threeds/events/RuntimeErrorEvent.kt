package co.solvilix.android.threeds.events

import co.solvilix.android.threeds.core.ChallengeStatusReceiver

/**
 * Event signaling that a runtime error has happened.
 * @property errorCode Internal errorCode
 * @property errorMessage Internal errorMessage
 */
data class RuntimeErrorEvent internal constructor(
    val errorCode: String = ChallengeStatusReceiver.ERROR_CODE,
    val errorMessage: String = ChallengeStatusReceiver.RUNTIME_ERROR
) : Exception()
