/*
 * Click action for resending challenge info. It shows the processing screen, disables both action
 * buttons, then asks the listener to resend with no whitelisting entry.
 */
package app.challenge

internal class ResendChallengeFunction(private val receiver: ChallengeBaseFragment) : Function0<Unit> {
    override fun invoke() {
        receiver.listener?.onProcessingScreenShow()
        receiver.submitAuthenticationButton.isEnabled = false
        receiver.resendInfoButton.isEnabled = false
        receiver.listener?.onResendChallengeInfo(null)
    }
}
