package app.threeds.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import co.solvilix.android.threeds.challenge.ChallengeActivity
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.DeviceInfoAggregator
import co.solvilix.android.threeds.core.SdkAppIdManager
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.AuthenticationParameters
import kotlinx.coroutines.cancelChildren
import threeds.crypto.toEphemPubKey
import java.util.UUID

class ChallengeHandlerImpl internal constructor(
    context: Context,
    private val sdkAppId: String,
    private val deviceInfoAggregator: DeviceInfoAggregator
) : ChallengeHandler {

    /**
     * The value is generated on first use and then fixed. Every AReq from this handler carries the
     * same sdkTransID.
     */
    private val randomId: String by lazy(RandomUuidSupplier)

    /**
     * Creates an instance of the [ChallengeHandler] implementation based on the context parameter
     * and returns [ChallengeHandler] implementation.
     * @param context - [Context]
     */
    constructor(context: Context) :
                this(context, SdkAppIdManager(context).getSdkAppId(), DeviceInfoAggregator(context))


    /**
     * Gets a prepared [AuthenticationParameters] to provide the necessary data to be included
     * in EMVCo's AReq JSON object in order to perform the authentication.
     * @return [AuthenticationParameters] an object that provides the set of getters with the
     * settings and device information.
     */
    override fun getAuthenticationParameters(): AuthenticationParameters {
        // Without an ephemeral public key the AReq cannot be built, so this throws instead of
        // returning partial parameters.
        val sdkEphemPubKey = SDKEphemeralKeyProvider.sdkEphemPubKey
            ?.toEphemPubKey()
            ?: throw SDKRuntimeException("SdkEphemPubKey can not retrieve.")

        val aReq = AuthenticationParameters.AReq(
            sdkAppID = sdkAppId,
            sdkEphemPubKey = sdkEphemPubKey,
            sdkTransID = randomId,
            sdkMaxTimeout = ThreeDSConfig.default.sdkMaximumTimeoutMins
        )

        val deviceInformation = JsonMapper.Factory.create()
                .parseMap(deviceInfoAggregator.collectDeviceInformation().toByteArray())

        return AuthenticationParameters(aReq, deviceInformation)
    }

    /**
     * Displays challenge-related information to the cardholder.
     * @param challengeInformation - [ChallengeInformation] The necessary data to perform THREE_D_SECURE
     * challenge.
     * @param challengeStatusReceiver - [ChallengeStatusReceiver] a receiver to be called after the
     * challenge process has been finished.
     * @param activity - [Activity] that will be used to launch the challenge activity.
     */
    override fun startChallenge(
        activity: Activity,
        challengeInformation: ChallengeInformation,
        challengeStatusReceiver: ChallengeStatusReceiver
    ) {
        // The receiver is held in a static field and not passed in the Intent. It is set before
        // the activity starts, and a later startChallenge replaces it.
        ChallengeActivity.challengeStatusReceiver = challengeStatusReceiver
        val intent = Intent(activity, ChallengeActivity::class.java).apply {
            putExtra(ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS, challengeInformation)
        }
        activity.startActivity(intent)
    }

    /**
     * Performs clean up of the resources provided by the ChallengeHandler.
     * Once this method is called, you will not be able to perform any challenge processes.
     */
    override fun close() {
        SDKEphemeralKeyProvider.deleteKey()
        try {
            // A failed cancel is swallowed, so close does not throw from this step. The key above
            // is still deleted first. Only the running coroutines are cancelled, so the SDK's
            // scope stays usable for the next transaction.
            CoroutineScopeProvider().scope.coroutineContext.cancelChildren()
        } catch (e: IllegalStateException) {
            // Ignored: the scope could not be cancelled.
        }
    }

    /**
     * Implementing () -> String lets this be passed straight to lazy. Each call returns a new
     * random UUID string.
     */
    object RandomUuidSupplier : () -> String {
        override fun invoke(): String {
            return UUID.randomUUID().toString()
        }
    }
}
