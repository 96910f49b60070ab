/*
 * Click action that hands off to the host fragment's submitAnswer.
 */
package app.challenge

internal class SubmitAuthenticationFunction(private val receiver: ChallengeBaseFragment) : Function0<Unit> {
    override fun invoke() {
        receiver.submitAnswer()
    }
}
