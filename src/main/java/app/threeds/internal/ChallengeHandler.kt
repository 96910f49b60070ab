package app.threeds.internal

import android.app.Activity
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.parameters.AuthenticationParameters

/**
 * Interface that provides the methods for starting a new Challenge that can be implemented
 * for different 3DS directory servers.
 */
interface ChallengeHandler {
    /**
     * Gets a prepared [AuthenticationParameters] to provide the necessary data to be included
     * in EMVCo's AReq JSON object in order to perform the authentication.
     * @return [AuthenticationParameters] an object that provides the set of getters with the
     * settings and device information.
     */
    fun getAuthenticationParameters(): AuthenticationParameters

    /**
     * Displays challenge-related information to the cardholder.
     * @param challengeInformation - [ChallengeInformation] The necessary data to perform THREE_D_SECURE
     * challenge.
     * @param challengeStatusReceiver - [ChallengeStatusReceiver] a receiver to be called after the
     * challenge process has been finished.
     * @param activity - [Activity] that will be used to launch the challenge activity.
     */
    fun startChallenge(
        activity: Activity,
        challengeInformation: ChallengeInformation,
        challengeStatusReceiver: ChallengeStatusReceiver
    )

    /**
     * Performs clean up of the resources provided by the ChallengeHandler.
     * Once this method is called, you will not be able to perform any challenge processes.
     */
    fun close()
}
