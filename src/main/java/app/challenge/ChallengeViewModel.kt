/*
 * Drives one challenge exchange for a UI: each user action builds ChallengeParameters from the
 * shared challengeInfo, and launchChallengeEvent sends and verifies them on the IO dispatcher. The
 * outcome is posted to challengeResultLive, and the optional receiver is told of completion,
 * cancellation or errors. The timeout timer starts only when the job from startChallenge finishes.
 * When the timer expires, the receiver hears timedout, an error message is sent, and
 * completionSignalLive fires. All work runs in viewModelScope, so clearing the view model stops
 * pending requests and the timer.
 */
package app.challenge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.models.ChallengeCancelSource
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeEvent
import co.solvilix.android.threeds.data.models.ChallengeEventType
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ChallengeNoDataEntry
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.parameters.ChallengeParameters
import co.solvilix.android.threeds.parameters.ErrorMessageParameters
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The receiver is nullable and every notify path uses a safe call, so with no receiver the outcome
 * reaches only the LiveData.
 */
class ChallengeViewModel internal constructor(internal val challengeInfo: ChallengeInformation, private val challengeStatusReceiver: ChallengeStatusReceiver?, internal val repository: ChallengeVerifier) : ViewModel() {

    private val challengeResult = MutableLiveData<Result<ChallengeEvent>>()
    /**
     * This is the same object as challengeResult, typed as mutable. Values arrive through
     * postValue because they are produced on IO threads.
     */
    val challengeResultLive : MutableLiveData<Result<ChallengeEvent>> = challengeResult

    private val completionSignal = MutableLiveData<Unit>()
    /**
     * Fires after the timeout error-message job ends, whether sending worked or not, because
     * launchErrorMessage swallows its exceptions.
     */
    val completionSignalLive : MutableLiveData<Unit> = completionSignal

    /**
     * Read once when the view model is built and used only by the timeout timer.
     */
    private val timeoutMillis = ThreeDSConfig.default.sdkMaximumTimeoutMillis

    override fun onCleared() {
        // This also ends a pending timeout delay, so a cleared view model never reports timedout.
        viewModelScope.cancel()
        super.onCleared()
    }

    /*
    * UI driven operations
     */
    fun startChallenge() {
        val info = ChallengeParameters(challengeInfo)
        // invokeOnCompletion runs however the job ends. Because launchChallengeEvent catches
        // everything but cancellation, the timer normally starts after a success or a reported
        // failure.
        launchChallengeEvent(ChallengeEventType.CHALLENGE, info)
            .invokeOnCompletion { startTimeout() }
    }

    fun submitDataEntry(data: String?, whitelist: WhitelistingDataEntry?) {
        val info = ChallengeParameters(challengeInfo)

        // If no data was entered, send the no-data indicator instead
        val noDataEntry = if (data.isNullOrBlank()) ChallengeNoDataEntry.NO_DATA_ENTRY else null
        val updatedInfo = info.copy(
            challengeDataEntry = if (data.isNullOrBlank()) null else data,
            challengeNoEntry = noDataEntry,
            whitelistingDataEntry = whitelist
        )
        launchChallengeEvent(ChallengeEventType.CHALLENGE, updatedInfo)
    }

    fun cancelChallenge() {
        // The data fields are cleared so the cancel request carries only the cardholder-cancel
        // reason.
        val info = ChallengeParameters(challengeInfo).copy(
            cancelReason = ChallengeCancelSource.CARDHOLDER_CANCEL,
            challengeDataEntry = null,
            challengeNoEntry = null
        )
        launchChallengeEvent(ChallengeEventType.CANCEL, info)
            .invokeOnCompletion {
                // Runs after any outcome of the cancel request, even after an error already
                // reported to the receiver.
                challengeStatusReceiver?.cancelled()
            }
    }

    /*
    * Sends the challenge request and publishes the result
     */
    fun launchChallengeEvent(event: ChallengeEventType, challengeParameters: ChallengeParameters) : Job = viewModelScope.launch {
        try {
            // postValue is needed below because this block runs off the main thread.
            withContext(Dispatchers.IO) {
                val response = repository.requestChallenge(challengeParameters)
                // Verification comes before any notification, so a response that fails it goes to
                // the catch blocks and is never reported as completed or posted as success.
                repository.verifyResponse(response)

                // A cancel response is never reported as completed; the receiver learns of it
                // through cancelled() in cancelChallenge instead.
                if (response.challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_COMPLETED
                        && event != ChallengeEventType.CANCEL) {
                    // A completed response without transStatus is reported as NOT_AUTHENTICATED.
                    val status = response.transStatus ?: TransactionStatus.NOT_AUTHENTICATED
                    notifyCompleted(status)
                }
                challengeResultLive.postValue(Result.success(ChallengeEvent(event, response)))
            }
        } catch (e: SDKRuntimeException) {
            this@ChallengeViewModel.notifyException(e)
            challengeResultLive.postValue(Result.failure(e))
        } catch (e: SDKProtocolException) {
            // Only a timed-out transaction is also reported to the receiver as a runtime error.
            // Every protocol error is sent as an error message, reported as a protocol error and
            // posted as the failure that closes the challenge.
            if (e.errorCode == ErrorCode.TransactionTimedOut) {
                this@ChallengeViewModel.notifyRuntimeError(
                    RuntimeErrorEvent(
                        e.errorCode.value,
                        e.errorDescription
                    )
                )
            }
            // report the protocol error as an error message
            ErrorPostCoroutine(
                this@ChallengeViewModel,
                ErrorMessageParameters(challengeInfo = challengeInfo, exception = e)
            ).execute()
        } catch (e: ErrorMessage) {
            // An ErrorMessage thrown during the exchange is forwarded with the SDK transaction ID
            // and closes the challenge as a failure.
            this@ChallengeViewModel.notifyProtocolError(e)
            challengeResultLive.postValue(Result.failure(e))
        } catch (e: CancellationException) {
            // A cleared view model cancels the request; that is no error to report.
            throw e
        } catch (e: Exception) {
            // This catches what the earlier branches did not, including exceptions from the
            // receiver's completed callback inside the try. Only the message is reported.
            this@ChallengeViewModel.notifyException(e)
            challengeResultLive.postValue(Result.failure(e))
        }
    }

    private fun launchErrorMessage(errorMessageParameters: ErrorMessageParameters): Job = viewModelScope.launch {
        withContext(Dispatchers.IO) {
            try {
                // The caller's completion handler runs after this, whether the send worked or
                // failed.
                repository.sendErrorMessage(errorMessageParameters)
            } catch (e: Exception) {
                // The receiver already has the outcome; an error message the ACS does not take
                // ends here instead of crashing the app.
            }
        }
    }

    private fun startTimeout() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The delay ends early only when viewModelScope is cancelled; a finished challenge
                // does not stop it.
                delay(timeoutMillis)
                challengeStatusReceiver?.timedout()
                // The default timed-out exception gets its detail and message replaced before it
                // is wrapped in the error message parameters.
                val protocolError = SDKProtocolException
                    .transactionTimedOut()
                    .copy(
                        errorDetail = "The SDK Maximum time-out is exceeded.",
                        errorMessage = "Transaction timed-out."
                    )
                launchErrorMessage(ErrorMessageParameters(challengeInfo, protocolError))
                    .invokeOnCompletion {
                        completionSignal.postValue(Unit)
                    }
            }
        }
    }

    private fun notifyCompleted(transactionStatus: TransactionStatus?) {
        challengeStatusReceiver?.completed(
            CompletionEvent(
                sdkTransactionId = challengeInfo.sdkTransID,
                transactionStatus = transactionStatus ?: TransactionStatus.NOT_AUTHENTICATED
            )
        )
    }

    private fun notifyRuntimeError(event: RuntimeErrorEvent) {
        challengeStatusReceiver?.runtimeError(event)
    }

    internal fun notifyProtocolError(event: ErrorMessage) {
        challengeStatusReceiver?.protocolError(
            ProtocolErrorEvent(
                transactionId = challengeInfo.sdkTransID,
                errorMessage = event
            )
        )
    }

    internal fun notifyException(
        exception: Exception
    ) {
        // The event carries only a message and no error code; a null message becomes "Unknown
        // error."
        notifyRuntimeError(
            RuntimeErrorEvent(
                errorMessage = exception.message ?: "Unknown error."
            )
        )
    }
}
