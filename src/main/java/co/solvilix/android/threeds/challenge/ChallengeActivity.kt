/*
 * Runs one challenge screen. It reads challenge information from the launching Intent, builds a
 * ChallengeViewModel, starts the challenge and shows a processing dialog meanwhile. Each result on
 * challengeResultLive dismisses the dialog, then either finishes the activity or swaps in a
 * fragment chosen by the response's ACS UI type. Fragments report user input through the listener
 * callbacks, which turn it into new challenge events on the view model. The static
 * challengeStatusReceiver is read only when onCreate builds the view model factory.
 */
package co.solvilix.android.threeds.challenge

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.challenge.ChallengeBaseFragment
import app.challenge.ChallengeEventListener
import app.challenge.ChallengeFragmentFactory
import app.challenge.ChallengeViewModel
import app.challenge.ChallengeViewModelFactory
import app.challenge.HtmlChallengeFragment
import app.challenge.MultiSelectChallengeFragment
import app.challenge.OutOfBandChallengeFragment
import app.challenge.SingleSelectFragment
import app.challenge.TextChallengeHandler
import app.challenge.TextInputFragment
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeEvent
import co.solvilix.android.threeds.data.models.ChallengeEventType
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ResendChallenge
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.parameters.ChallengeParameters
import com.ults.listeners.BaseSdkChallenge
import com.ults.listeners.SdkChallengeInterface

class ChallengeActivity : AppCompatActivity(), ChallengeEventListener, SdkChallengeInterface {

  /**
   * Read lazily from ThreeDSConfig.default, first in onCreate when the theme is applied.
   */
  private val uiCustomization: UiCustomization? by lazy { ThreeDSConfig.default.uiCustomization }
  private val progressDialog by lazy { ProgressView.newInstance(this) }
  private lateinit var challengeInfo: ChallengeInformation
  private lateinit var viewModelFactory: ChallengeViewModelFactory
  /**
   * Stays null if setup in onCreate throws, so every later use goes through a safe call and does
   * nothing.
   */
  private var challengeViewModel: ChallengeViewModel? = null

  companion object {
    const val EXTRA_CHALLENGE_PARAMETERS = "co.solvilix.android.threeds.challenge.challenge_information"

    /**
     * Static field shared by all instances; it also receives runtime errors from
     * finishWithRuntimeErrorEvent.
     */
    @JvmField
    var challengeStatusReceiver: ChallengeStatusReceiver? = null
  }

  /**
   * Both observers follow this activity's lifecycle; any emission on completionSignalLive finishes
   * the activity whatever its value.
   */
  private fun observeData() {
    challengeViewModel?.challengeResultLive?.observe(this) { response ->
      handleChallengeResponse(response)
    }
    challengeViewModel?.completionSignalLive?.observe(this) {
      finish()
    }
  }

  private fun showProcessingDialog() {
    progressDialog.show(ThreeDSConfig.default.challengeProcessingScreenMinimumTime)
  }

  private fun dismissProcessingDialog(onDismissed: (() -> Unit)? = null) {
    progressDialog.dismiss { onDismissed?.invoke() }
  }

  /**
   * An exception without a message is reported as "Unknown error."; with no receiver set, the
   * activity just finishes.
   */
  private fun finishWithRuntimeErrorEvent(e: Exception) {
    challengeStatusReceiver?.runtimeError(RuntimeErrorEvent(errorMessage = (e.message
      ?: "Unknown error.")))
    finish()
  }

  /**
   * Example: a response with acsUiType HTML yields HtmlChallengeFragment; any value not listed
   * leaves the current fragment in place. The fragment is built through the factory set in
   * onCreate and gets the response under "ChallengeFragment.challenge".
   */
  private fun showChallengeFragment(challengeResponse: ChallengeResponse) {
    val fragmentName = when (challengeResponse.acsUiType) {
      ACSUiType.TEXT -> TextInputFragment::class.java
      ACSUiType.SINGLE_SELECT -> SingleSelectFragment::class.java
      ACSUiType.MULTI_SELECT -> MultiSelectChallengeFragment::class.java
      ACSUiType.OOB -> OutOfBandChallengeFragment::class.java
      ACSUiType.HTML -> HtmlChallengeFragment::class.java
      else -> null
    }
    if (fragmentName != null) {
      val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentName.name)
      val bundle = Bundle().apply {
        putParcelable("ChallengeFragment.challenge", challengeResponse)
      }
      fragment.arguments = bundle
      // Only fragments extending ChallengeBaseFragment get this activity as their listener.
      if (fragment is ChallengeBaseFragment) fragment.listener = this
      supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }
  }

  /**
   * Handling runs in the dismiss callback, so the dialog is gone before finishing or showing a
   * fragment. A failure goes to onChallengeFailure; otherwise the success value must be a
   * ChallengeEvent for the cast.
   */
  private fun handleChallengeResponse(response: Result<Any?>) {
    dismissProcessingDialog {
      response.exceptionOrNull()?.run(::onChallengeFailure) ?: let {
        onChallengeSuccess(response.getOrNull() as ChallengeEvent)
      }
    }
  }

  /**
   * A completed challenge finishes the activity, a not-completed one shows the fragment for this
   * same response, and any other indicator leaves the screen as it is.
   */
  fun onChallengeSuccess(challengeEvent: ChallengeEvent) {

    with(challengeEvent.challengeResponse) {
      when(challengeCompletionInd) {
        ChallengeCompletionIndicator.CHALLENGE_COMPLETED -> {
          finish()
        }
        ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED -> {
          showChallengeFragment(this)
        }
        else -> Unit
      }
    }
  }

  /**
   * The throwable is not passed to challengeStatusReceiver here, unlike in
   * finishWithRuntimeErrorEvent.
   */
  fun onChallengeFailure(e: Throwable) {
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The fragment factory and the theme are set before super.onCreate, so fragments restored from
    // saved state use the factory and inflated views get the theme.
    supportFragmentManager.fragmentFactory = ChallengeFragmentFactory()
    uiCustomization?.theme?.run(::setTheme)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_challenge)

    // A missing extra throws outside the try below, so the exception leaves onCreate without a
    // runtime error event.
    @Suppress("DEPRECATION")
    val clientInfo = intent.getParcelableExtra<ChallengeInformation>(EXTRA_CHALLENGE_PARAMETERS)
      ?: throw SDKRuntimeException("Could not found $EXTRA_CHALLENGE_PARAMETERS in Intent's data")

    challengeInfo = clientInfo
    // The dialog stays up until the first result arrives through challengeResultLive.
    showProcessingDialog()

    // Setup Toolbar
    title = getString(R.string.challenge_activity_title)
    val toolbar = supportActionBar
    val toolbarCustomization = uiCustomization?.toolbarCustomization
    if (toolbar != null && toolbarCustomization != null) {
      toolbarCustomization.applyStyleToActionBar(toolbar)
    }

    // Any exception while building the view model or starting the challenge reports a runtime
    // error and finishes; observers are attached before startChallenge is called.
    try {
      viewModelFactory = ChallengeViewModelFactory(challengeInfo, challengeStatusReceiver)
      challengeViewModel = ViewModelProvider(this, viewModelFactory).get(ChallengeViewModel::class.java)
      observeData()
      challengeViewModel?.startChallenge()
    } catch (e: Exception) {
      finishWithRuntimeErrorEvent(e)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_challenge, menu)
    val cancelMenu = menu?.findItem(R.id.cancel_menu)
    uiCustomization?.toolbarCustomization?.let { toolbarCustomization ->
      if (cancelMenu != null) {
        toolbarCustomization.applyStyleToCancelMenu(this, cancelMenu)
      }
    }
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The dialog shown on cancel is dismissed when the next result is handled in
    // handleChallengeResponse.
    return if (item.itemId == R.id.cancel_menu) {
      showProcessingDialog()
      onChallengeCancelled()
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  override fun onDestroy() {
    // Called without a callback so the dialog does not outlive the activity.
    progressDialog.dismiss()
    super.onDestroy()
  }

  fun onChallengeCancelled() {
    challengeViewModel?.cancelChallenge()
  }

  override fun onDataEntrySubmitted(dataEntry: String?, whitelistingDataEntry: WhitelistingDataEntry?) {
    challengeViewModel?.submitDataEntry(dataEntry, whitelistingDataEntry)
  }

  /**
   * Parameters start from the view model's challengeInfo; the HTML entry is set and
   * challengeNoEntry cleared.
   */
  override fun onHtmlDataEntrySubmitted(htmlDataEntry: String?) {
    challengeViewModel?.let { vm ->
      vm.launchChallengeEvent(
        ChallengeEventType.CHALLENGE,
        ChallengeParameters(vm.challengeInfo).copy(
          htmlDataEntry = htmlDataEntry,
          challengeNoEntry = null
        )
      )
    }
  }

  /**
   * Marks the out-of-band step as continued, clears challengeNoEntry and passes the whitelisting
   * entry.
   */
  override fun onOOBChallengeContinue(whitelistingDataEntry: WhitelistingDataEntry?) {
    challengeViewModel?.let { vm ->
      vm.launchChallengeEvent(
        ChallengeEventType.CHALLENGE,
        ChallengeParameters(vm.challengeInfo).copy(
          challengeNoEntry = null,
          oobContinue = true,
          whitelistingDataEntry = whitelistingDataEntry
        )
      )
    }
  }

  /**
   * Unlike the other callbacks, challengeNoEntry is left as ChallengeParameters builds it.
   */
  override fun onResendChallengeInfo(whitelistingDataEntry: WhitelistingDataEntry?) {
    challengeViewModel?.let { vm ->
      vm.launchChallengeEvent(
        ChallengeEventType.CHALLENGE,
        ChallengeParameters(vm.challengeInfo).copy(
          resendChallenge = ResendChallenge.RESEND,
          whitelistingDataEntry = whitelistingDataEntry
        )
      )
    }
  }

  /**
   * Fragments can show and hide the processing dialog through these two callbacks.
   */
  override fun onProcessingScreenShow() {
    showProcessingDialog()
  }

  override fun onProcessingScreenDismiss() {
    dismissProcessingDialog()
  }

  /**
   * Returns the first fragment implementing BaseSdkChallenge, in fragment-manager order. With
   * none, e.g. before the first fragment is shown, a new TextChallengeHandler bound to this
   * activity is returned, so callers always get a non-null challenge.
   */
  override fun getCurrentChallenge(): BaseSdkChallenge {
    val challenges = supportFragmentManager.fragments.filter { it is BaseSdkChallenge }
    val challenge: BaseSdkChallenge? = if (challenges.isNotEmpty()) challenges[0] as BaseSdkChallenge else null
    return challenge ?: TextChallengeHandler(this)
  }
}
