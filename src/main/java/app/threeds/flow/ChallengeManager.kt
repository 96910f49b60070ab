package app.threeds.flow

import android.app.Activity
import co.solvilix.android.threeds.ThreeDSListener
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.data.AuthenticationResponse
import co.solvilix.android.threeds.data.AuthenticationResponse.AuthenticationStatus
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import app.threeds.internal.ApiClient
import app.threeds.internal.AuthenticationRequest
import app.threeds.internal.ChallengeHandler
import app.threeds.internal.CoroutineScopeProvider
import app.threeds.internal.SdkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The manager class, responsible for doing the biggest part of job to complete
 * authentication flow and reporting it to client via listeners
 *
 * @property activity the activity
 * @property threeDsService three ds service
 * @property listener the listener
 * @property client the client
 * @property coroutineScope the coroutine scope
 */
internal class ChallengeManager(
    private val activity: Activity,
    private val threeDsService: SdkManager,
    private var listener: ThreeDSListener?,
    private val client: ApiClient,
    private val coroutineScope: CoroutineScope
) : ChallengeStatusReceiver {
    /**
     * Set only by initTransaction(); startAuthentication() and closeTransaction() throw
     * UninitializedPropertyAccessException if it is called first.
     */
    private lateinit var transaction: ChallengeHandler

    /**
     * Starts with no listener, so results are dropped until setListener() is called.
     */
    constructor(
        activity: Activity,
        threeDsService: SdkManager,
    ) : this(activity, threeDsService, null, ApiClient.ApiClientFactory.create(), CoroutineScopeProvider().scope)

    private fun notifyCompleted(event: CompletionEvent) {
        listener?.onCompleted(event)
    }

    private fun notifyUnsupported() {
        listener?.onUnsupported()
    }

    private fun notifyFailure(e: SDKRuntimeException) {
        listener?.onFailure(e)
    }

    /**
     * To set listener to transaction
     * @param listener
     */
    fun setListener(listener: ThreeDSListener?) {
        this.listener = listener
    }

    /**
     * Initiate the transaction.
     */
    fun initTransaction() {
        transaction = threeDsService.getChallengeHandler()
    }

    /**
     * Start the authentication flow
     *
     * @param authorizeUrl the authorize url
     */
    fun startAuthentication(authorizeUrl: String) {
        // Every outcome, including errors, goes to the listener; nothing is thrown to the caller.
        coroutineScope.launch {
            try {
                /* Get the parameters used to populate the request. */
                val parameters = transaction.getAuthenticationParameters()
                val request = AuthenticationRequest(authorizeUrl, parameters)
                val response = client.execute(request)
                when (response.status) {
                    AuthenticationStatus.SUCCESS -> {
                        val ares = response.ares
                        // A SUCCESS response without sdkTransID raises IllegalArgumentException,
                        // which the generic catch below wraps as "Authentication request has
                        // failed."
                        val sdkTransID = requireNotNull(ares?.sdkTransID) { "sdkTransID must not be null." }
                        notifyCompleted(CompletionEvent(sdkTransID, TransactionStatus.AUTHENTICATED))
                    }
                    // Any SDKRuntimeException from handleChallengeResponse, such as a null ARes or
                    // AReq, goes to the first catch and is reported unchanged.
                    AuthenticationStatus.CHALLENGE -> handleChallengeResponse(response)
                    // CHALLENGE_V1 is reported through onUnsupported, not as a failure.
                    AuthenticationStatus.CHALLENGE_V1 -> notifyUnsupported()
                    // Thrown inside the try so the first catch reports this exception unchanged
                    // through onFailure.
                    AuthenticationStatus.FAILED -> throw SDKRuntimeException("Authentication failed.")
                    else -> {}
                }
            } catch (e: SDKRuntimeException) {
                notifyFailure(e)
            } catch (e: Exception) {
                // Non-SDK exceptions from the request or parsing are wrapped, keeping the original
                // as the cause.
                notifyFailure(SDKRuntimeException("Authentication request has failed.", e))
            }
        }
    }

    /**
     * Start the challenge for the given authentication response
     *
     * @param response the response
     */
    @Throws(SDKRuntimeException::class)
    fun handleChallengeResponse(response: AuthenticationResponse) {
        // ARes and AReq are both needed, since the challenge takes sdkReferenceNumber from the
        // request and the other IDs from the response.
        val ares = response.ares ?: throw SDKRuntimeException("ARes was null.")
        val areq = response.areq ?: throw SDKRuntimeException("AReq was null.")
        val threeDSServerTransID = ares.threeDSServerTransID
        val acsTransID = ares.acsTransID
        val acsSignedContent = ares.acsSignedContent ?: ""
        val sdkTransID = ares.sdkTransID
        val sdkReferenceNumber = areq.sdkReferenceNumber
        val messageVersion = ares.messageVersion
        val information = ChallengeInformation(
            threeDSServerTransID,
            acsTransID,
            acsSignedContent,
            sdkTransID,
            null,
            messageVersion,
            sdkReferenceNumber
        )
        // This manager is passed as the ChallengeStatusReceiver, so the challenge outcome comes
        // back through the callbacks below.
        transaction.startChallenge(activity, information, this)
    }

    /**
     * Forwards the completion event to the listener.
     *
     * @param completionEvent the completion event
     */
    override fun completed(completionEvent: CompletionEvent) {
        listener?.onCompleted(completionEvent)
    }

    /**
     * Reports the cancellation to the listener as a failure
     */
    override fun cancelled() {
        val e = SDKRuntimeException("Authentication was cancelled.")
        listener?.onFailure(e)
    }

    /**
     * Reports the time-out to the listener as a failure
     */
    override fun timedout() {
        val e = SDKRuntimeException("Authentication was timed out.")
        listener?.onFailure(e)
    }

    /**
     * If protocol error happens, it reports it to the listener
     *
     * @param protocolErrorEvent the protocol error event
     */
    override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) {
        listener?.onFailure(protocolErrorEvent)
    }

    /**
     * If runtime error happens, it reports it to the listener
     *
     * @param runtimeErrorEvent the runtime error event
     */
    override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) {
        listener?.onFailure(runtimeErrorEvent)
    }

    /**
     * To close the transaction
     */
    fun closeTransaction() {
        transaction.close()
    }
}
