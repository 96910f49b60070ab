package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.ChallengeResponse

enum class ChallengeEventType {
    CHALLENGE,
    CANCEL
}

/**
 * A challenge response together with the kind of request it answers.
 */
data class ChallengeEvent(val type: ChallengeEventType, val challengeResponse: ChallengeResponse)
