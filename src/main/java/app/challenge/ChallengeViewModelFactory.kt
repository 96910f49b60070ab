/*
 * Builds the challenge view model, and only that class. It wires a ChallengeVerifier from the
 * message codec, the challenge information and a client from ApiClient.ApiClientFactory. The
 * secondary constructor derives the codec from challengeInfo, so callers pass only two arguments.
 */
package app.challenge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.threeds.internal.ApiClient
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.errors.SDKRuntimeException
import threeds.crypto.AcsMessageCodec

class ChallengeViewModelFactory internal constructor(
    private val challengeInfo: ChallengeInformation,
    private val challengeStatusReceiver: ChallengeStatusReceiver?,
    private val transactionSecureChannel: AcsMessageCodec
) : ViewModelProvider.Factory {

    /**
     * The cast is unchecked because T is erased at runtime. It holds only because the equality
     * test below lets nothing but ChallengeViewModel reach it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is an exact class match, so a subclass of ChallengeViewModel ends in the exception
        // below, as any other class does.
        if (modelClass == ChallengeViewModel::class.java) {
            // Each create call builds a new verifier.
            val challengeRepository =
                ChallengeVerifier(
                    transactionSecureChannel,
                    challengeInfo,
                    ApiClient.ApiClientFactory.create()
                )
            return ChallengeViewModel(
                challengeInfo,
                challengeStatusReceiver,
                challengeRepository
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    /**
     * This constructor is declared to throw SDKRuntimeException while it builds
     * AcsMessageCodec(challengeInfo).
     */
    @Throws(SDKRuntimeException::class)
    constructor(
        challengeInfo: ChallengeInformation,
        challengeStatusReceiver: ChallengeStatusReceiver?
    ) : this(
        challengeInfo,
        challengeStatusReceiver,
        AcsMessageCodec(challengeInfo)
    )
}
