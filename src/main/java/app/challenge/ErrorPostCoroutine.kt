package app.challenge

import co.solvilix.android.threeds.parameters.ErrorMessageParameters
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ErrorPostCoroutine(
    private val challengeViewModel: ChallengeViewModel,
    private val parameters: ErrorMessageParameters
) {
    suspend fun execute() {
        try {
            // Sends the error message on the IO dispatcher and reports it as the challenge failure.
            withContext(Dispatchers.IO) {
                val errorMessage = challengeViewModel.repository.sendErrorMessage(parameters)
                challengeViewModel.notifyProtocolError(errorMessage)
                // postValue, not setValue, because this runs on the IO dispatcher rather than the
                // main thread.
                challengeViewModel.challengeResultLive.postValue(Result.failure(errorMessage))
            }
        } catch (e: CancellationException) {
            // A cleared view model cancels the error message; that is no error to report.
            throw e
        } catch (e: Exception) {
            // The exception itself becomes the failure result.
            challengeViewModel.notifyException(e)
            challengeViewModel.challengeResultLive.postValue(Result.failure(e))
        }
    }
}
