/*
 * Base class for the challenge screens. It inflates one shared layout, reads a ChallengeResponse
 * from the fragment arguments, and fills in the branding images, texts, buttons, whitelisting
 * checkbox and collapsible info sections according to the ACS UI type. Subclasses plug in through
 * createDataEntryView, getDataEntry, refreshUi and clearSubmitState. User actions go out through
 * the ChallengeEventListener as submit, continue, HTML data and processing-screen show or dismiss
 * calls. A needsRefresh flag, set in onPause or rebuilt from saved state, makes onResume call
 * refreshUi. The view fields are lazy and call requireView(), so they must only be read once
 * onCreateView has returned a view.
 */
package app.challenge

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.customization.ButtonType
import co.solvilix.android.threeds.customization.RoundedButton
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.customization.applyStyleToTexts
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import app.challenge.ChallengeWebViewClient.HtmlListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ults.listeners.challenges.OutOfBandChallenge
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements HtmlListener so that an HTML challenge can hand its form data back through
 * onHtmlData.
 */
abstract class ChallengeBaseFragment : Fragment(), HtmlListener {
    /**
     * Every call on the listener uses a safe call, so events are silently dropped while no
     * listener is set.
     */
    var listener: ChallengeEventListener? = null

    /**
     * Read from ThreeDSConfig.default on first access. If it is null, no label or button styling
     * is applied anywhere in this class.
     */
    protected val uiCustomization: UiCustomization? by lazy { ThreeDSConfig.default.uiCustomization }

    /**
     * Looked up in the hosting activity's views, not in this fragment's view. The lazy delegate
     * caches the first result, and that includes null if the view was missing or the fragment was
     * detached at the time.
     */
    private val cancelMenuView: View? by lazy { activity?.findViewById(R.id.cancel_menu) }
    /**
     * Each of these view fields is resolved through requireView() on first access and then cached
     * for the life of this fragment instance. requireView() throws if the fragment has no view
     * yet.
     */
    internal val issuerImage: ImageView by lazy { requireView().findViewById(R.id.issuer_image) }
    internal val paymentSystemImage: ImageView by lazy { requireView().findViewById(R.id.payment_system_image) }
    private val challengeInfoHeaderText: TextView by lazy { requireView().findViewById(R.id.challenge_info_header_text) }

    protected val challengeInfoDescriptionText: TextView by lazy { requireView().findViewById(R.id.challenge_info_description_text) }
    protected val challengeInfoIndicatorImage: ImageView by lazy { requireView().findViewById(R.id.challenge_info_indicator_image) }

    protected val challengeAdditionalInfoText: TextView by lazy { requireView().findViewById(R.id.challenge_additional_info_text) }
    private val challengeInfoLabelText: TextView by lazy { requireView().findViewById(R.id.challenge_info_label_text) }
    internal val submitAuthenticationButton: RoundedButton by lazy { requireView().findViewById(R.id.submit_authentication_button) }
    internal val resendInfoButton: RoundedButton by lazy { requireView().findViewById(R.id.resend_info_button) }
    private val challengeDataEntryContainer: FrameLayout by lazy { requireView().findViewById(R.id.challenge_data_entry_container) }
    /**
     * Looked up as an AppCompatCheckBox but exposed as a CheckBox. Its visibility decides whether
     * submitAnswer sends any whitelisting value.
     */
    protected val whitelistingInfoCheckBox: CheckBox by lazy { requireView().findViewById<AppCompatCheckBox>(R.id.whitelisting_info_checkbox) }

    private val whyInfoLabelText: TextView by lazy { requireView().findViewById(R.id.why_info_label_text) }
    private val whyInfoDescriptionText: TextView by lazy { requireView().findViewById(R.id.why_info_text) }
    private val expandableInfoLabelText: TextView by lazy { requireView().findViewById(R.id.expandable_info_label_text) }
    private val expandableInfoDescriptionText: TextView by lazy { requireView().findViewById(R.id.expandable_info_text) }
    private val whyInfoDividerView: View by lazy { requireView().findViewById(R.id.why_info_divider) }

    /**
     * Assigned from the arguments in onViewCreated. If the argument is missing it stays null, the
     * when in onViewCreated takes the empty else branch, and nothing is bound.
     */
    var challengeResponse: ChallengeResponse? = null

    /**
     * Lets only the first submitAnswer call per instance reach the listener. Nothing in this class
     * resets it.
     */
    private var submitted = false

    /**
     * Load flags for the two branding images. updateBrandingZone acts only when both are true;
     * this class declares them and reads them there.
     */
    val issuerLoaded = AtomicBoolean(false)
    val paymentSystemLoaded = AtomicBoolean(false)

    /**
     * Flag holding whether UI needs refresh, e.g. after device orientation change. See [onResume].
     */
    private var needsRefresh = false

    /**
     * Called from onResume whenever needsRefresh is set. The default does nothing.
     */
    open fun refreshUi() {}

    /**
     * A subclass returns its data entry widget here. For native UI types a null result hides the
     * container. For HTML the result is ignored, so the subclass must attach its own view.
     */
    open fun createDataEntryView(): View? = null

    /**
     * Asks for the processing screen first, then simulates a click on the activity's cancel menu
     * view. If that view was not found, only the processing screen is requested.
     */
    fun cancelChallenge() {
        listener?.onProcessingScreenShow()
        cancelMenuView?.performClick()
    }

    /**
     * Empty by default, and it does not touch the submitted flag.
     */
    open fun clearSubmitState() {}

    /**
     * Allows accessing data entry via subclasses.
     */
    open fun getDataEntry(): String? = null

    /**
     * Opens a section by clicking its label, so the click handler also swaps the arrow icon. A
     * section that is already visible is skipped, because clicking it would collapse it.
     */
    fun expandInfoSections() {
        if (whyInfoDescriptionText.visibility != View.VISIBLE) {
            whyInfoLabelText.performClick()
        }
        if (expandableInfoDescriptionText.visibility != View.VISIBLE) {
            expandableInfoLabelText.performClick()
        }
    }

    /**
     * Passing false forces portrait rather than releasing the lock, so the orientation stays fixed
     * either way. Does nothing while the fragment is detached.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun setLandscapeLocked(locked: Boolean) {
        if (locked) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Forwards the HTML form data, then requests the processing screen. The submitted guard does
     * not apply here, so every call is forwarded.
     */
    override fun onHtmlData(htmlData: String) {
        listener?.onHtmlDataEntrySubmitted(htmlData)
        listener?.onProcessingScreenShow()
    }

    /**
     * Disables the submit button and shows the processing screen before sending, so repeated taps
     * cannot send twice.
     */
    open fun submitAnswer() {
        if (submitted) return
        listener?.onProcessingScreenShow()
        submitAuthenticationButton.isEnabled = false

        // Visible and checked gives CONFIRMED; visible and unchecked gives NOT_CONFIRMED; hidden
        // gives null. The box is hidden when whitelistingInfoText is null or empty.
        val whitelistingDataEntry = if (whitelistingInfoCheckBox.visibility == View.VISIBLE) {
            if (whitelistingInfoCheckBox.isChecked)
                WhitelistingDataEntry.CONFIRMED
            else
                WhitelistingDataEntry.NOT_CONFIRMED
        } else {
            null
        }

        // Out-of-band subclasses send a continue with no data entry; every other subclass sends
        // its getDataEntry() value.
        if (this is OutOfBandChallenge) {
            listener?.onOOBChallengeContinue(whitelistingDataEntry)
        } else {
            listener?.onDataEntrySubmitted(getDataEntry(), whitelistingDataEntry)
        }

        submitted = true
    }

    /**
     * Hides each label when its text is null or empty. It never changes the description
     * visibility, so the expand or collapse icon reflects whatever state the description is
     * already in.
     */
    private fun bindInfoSections() {
        whyInfoLabelText.apply {
            text = challengeResponse?.whyInfoLabel
            visibility = if (challengeResponse?.whyInfoLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
            setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (whyInfoDescriptionText.visibility == View.VISIBLE) R.drawable.ic_collapse else R.drawable.ic_expand,
                0,
            )
            setOnClickListener(::onWhyInfoClicked)
        }

        whyInfoDescriptionText.apply {
            text = challengeResponse?.whyInfoText
        }

        expandableInfoLabelText.apply {
            text = challengeResponse?.expandInfoLabel
            visibility = if (challengeResponse?.expandInfoLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
            setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (expandableInfoDescriptionText.visibility == View.VISIBLE) R.drawable.ic_collapse else R.drawable.ic_expand,
                0,
            )
            setOnClickListener(::onExpandableInfoClicked)
        }

        expandableInfoDescriptionText.apply {
            text = challengeResponse?.expandInfoText
        }

        // The divider follows only whyInfoLabel, not the expandable section's label.
        whyInfoDividerView.visibility = if (challengeResponse?.whyInfoLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Restores the refresh flag once the fragment is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only on re-creation with a saved bundle; otherwise the flag keeps its false
        // default.
        savedInstanceState?.run { needsRefresh = getBoolean("refresh_ui", false) }
    }

    /**
     * Marks the UI for refresh on future re-creation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always writes true, so any re-creation from saved state calls refreshUi on the next
        // onResume.
        outState.putBoolean("refresh_ui", true)
    }

    /**
     * If necessary (e.g. when the fragment is recreated) rebinds UI.
     */
    override fun onResume() {
        super.onResume()

        // False on the first resume of a fresh instance. After the first pause it is true, so
        // every later resume calls refreshUi.
        if (needsRefresh) {
            refreshUi()
        }
    }

    /**
     * Sets necessary flags to handle UI rebinding when coming back from background. See [onResume].
     */
    override fun onPause() {
        super.onPause()

        // Never cleared anywhere, so once it is set it stays true.
        needsRefresh = true
    }

    override fun onStart() {
        super.onStart()

        // Sends a local broadcast on every start through the application context. Nothing is sent
        // while the fragment is detached.
        context?.applicationContext?.run {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.ul.sdk.HANDLE_CHALLENGE_ACTION"))
        }
    }

    override fun onStop() {
        // Dismisses the processing screen before the superclass stop runs.
        listener?.onProcessingScreenDismiss()

        super.onStop()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_challenge, container, false)
    }

    @Suppress("ComplexMethod", "LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needs a ChallengeResponse stored in the arguments under exactly this key.
        challengeResponse = arguments?.getParcelable("ChallengeFragment.challenge")

        // The four native UI types share one binding path. HTML clears the native layout, and any
        // other value or null binds nothing.
        when (challengeResponse?.acsUiType) {
            ACSUiType.TEXT, ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT, ACSUiType.OOB -> {
                // Picks an image resolution from screen density. For example, 320 dpi or more
                // takes extraHigh, 280 dpi takes high (it is at least 240), and 160 dpi takes
                // medium.
                val metrics = DisplayMetrics().apply { activity?.windowManager?.defaultDisplay?.getMetrics(this) }
                val pair = when {
                    // In the pair, first is the payment-system image URL and second is the issuer
                    // image URL.
                    metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH -> challengeResponse?.psImage?.extraHigh to challengeResponse?.issuerImage?.extraHigh
                    metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH -> challengeResponse?.psImage?.high to challengeResponse?.issuerImage?.high
                    else -> challengeResponse?.psImage?.medium to challengeResponse?.issuerImage?.medium
                }
                val paymentSystemImageUrl = pair.first
                val issuerImageUrl = pair.second

                // Both images bypass Glide's disk and memory caches, so they are fetched again on
                // every bind. Each listener is given this fragment.
                Glide.with(issuerImage)
                    .asBitmap()
                    .load(issuerImageUrl)
                    .addListener(PrimaryImageListener(this))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(issuerImage)

                Glide.with(paymentSystemImage)
                    .asBitmap()
                    .load(paymentSystemImageUrl)
                    .addListener(SecondaryImageListener(this))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(paymentSystemImage)

                challengeInfoHeaderText.apply {
                    text = challengeResponse?.challengeInfoHeader
                    visibility = if (challengeResponse?.challengeInfoHeader.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
                challengeInfoDescriptionText.apply {
                    text = challengeResponse?.challengeInfoText
                    visibility = if (challengeResponse?.challengeInfoText.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                // The indicator is shown only for DISPLAY; null or any other value hides it.
                challengeInfoIndicatorImage.apply {
                    visibility = if (challengeResponse?.challengeInfoTextIndicator == ChallengeInfoTextIndicator.DISPLAY) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }

                // Additional info is shown only for OOB, and only when its text is non-empty.
                if (challengeResponse?.acsUiType == ACSUiType.OOB) {
                    challengeAdditionalInfoText.apply {
                        text = challengeResponse?.challengeAddInfo
                        visibility = if (challengeResponse?.challengeAddInfo.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                } else {
                    challengeAdditionalInfoText.visibility = View.GONE
                }

                challengeInfoLabelText.apply {
                    text = challengeResponse?.challengeInfoLabel
                    visibility = if (challengeResponse?.challengeInfoLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                // buttonType is set before the style lookup because the customization map is keyed
                // by that type. The button is hidden when the chosen label is null or empty.
                submitAuthenticationButton.apply {
                    if (this@ChallengeBaseFragment is OutOfBandChallenge) {
                        buttonType = ButtonType.Continue
                        text = challengeResponse?.oobContinueLabel
                    } else {
                        buttonType = ButtonType.Submit
                        text = challengeResponse?.submitAuthenticationLabel
                    }
                    uiCustomization?.buttonCustomizations?.get(buttonType)?.applyStyleToButton(this)
                    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
                    setOnClickAction(SubmitAuthenticationFunction(this@ChallengeBaseFragment))
                }
                // In landscape with no resend label, the submit button gets zero width, weight 1
                // and no margins so it fills the row. This assumes its parent is a LinearLayout.
                if (submitAuthenticationButton.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (challengeResponse?.resendInformationLabel.isNullOrEmpty()) {
                        val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
                        layoutParams.setMargins(0, 0, 0, 0)
                        layoutParams.weight = 1f
                        submitAuthenticationButton.layoutParams = layoutParams
                    }
                }

                // Only TEXT challenges set up the resend button; for the other types it keeps its
                // layout defaults.
                resendInfoButton.apply {
                    if (challengeResponse?.acsUiType == ACSUiType.TEXT) {
                        buttonType = ButtonType.Resend
                        uiCustomization?.buttonCustomizations?.get(buttonType)?.applyStyleToButton(this)
                        text = challengeResponse?.resendInformationLabel
                        visibility = if (challengeResponse?.resendInformationLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
                        setOnClickAction(ResendChallengeFunction(this@ChallengeBaseFragment))
                    }
                }

                whitelistingInfoCheckBox.apply {
                    text = challengeResponse?.whitelistingInfoText
                    visibility = if (challengeResponse?.whitelistingInfoText.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                bindInfoSections()

                // If the subclass supplies no view, the empty container is hidden.
                createDataEntryView()?.let {
                    challengeDataEntryContainer.addView(it)
                } ?: run {
                    challengeDataEntryContainer.visibility = View.GONE
                }
            }
            // Empties the ScrollView with id container, then calls createDataEntryView only for
            // its side effects.
            ACSUiType.HTML -> {
                requireView().findViewById<ScrollView>(R.id.container)?.removeAllViews()
                createDataEntryView()
            }
            else -> {
            }
        }

        // support menu editing and return button
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.supportActionBar?.setHomeButtonEnabled(true)

        // apply UI customization properties from provided SDK Config
        uiCustomization?.let {
            // Runs for every UI type, after the when block. The header gets header styling, while
            // the info and label texts get plain text styling.
            it.labelCustomization.applyStyleToHeaderTexts(arrayOf(challengeInfoHeaderText))
            it.labelCustomization.applyStyleToTexts(
                arrayOf(
                    challengeInfoDescriptionText,
                    challengeAdditionalInfoText,
                    challengeInfoLabelText
                )
            )
            // The info-section labels and descriptions go through the same helpers, but with an
            // extra true argument.
            it.labelCustomization.applyStyleToHeaderTexts(
                arrayOf(whyInfoLabelText, expandableInfoLabelText),
                true
            )
            it.labelCustomization.applyStyleToTexts(
                arrayOf(whyInfoDescriptionText, expandableInfoDescriptionText),
                true
            )
        }
    }

    /**
     * Toggles the description first, then picks the icon from the new state: collapse when it is
     * open, expand when it is closed.
     */
    private fun onWhyInfoClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        whyInfoDescriptionText.apply {
            visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        whyInfoLabelText.apply {
            setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (whyInfoDescriptionText.visibility == View.VISIBLE) R.drawable.ic_collapse else R.drawable.ic_expand,
                0,
            )
        }
    }

    /**
     * Does the same toggle and icon update as onWhyInfoClicked, for the expandable section.
     */
    private fun onExpandableInfoClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        expandableInfoDescriptionText.apply {
            visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        expandableInfoLabelText.apply {
            setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (expandableInfoDescriptionText.visibility == View.VISIBLE) R.drawable.ic_collapse else R.drawable.ic_expand,
                0,
            )
        }
    }

    companion object {

        /**
         * Does nothing until both load flags are true. If both images are hidden, the whole
         * branding zone is hidden. If only one is hidden, the other is aligned to the start with
         * FIT_START. If both are visible, nothing changes. The first condition catches the
         * both-hidden case before the single checks.
         */
        fun updateBrandingZone(fragment: ChallengeBaseFragment) {
            if (fragment.issuerLoaded.get() && fragment.paymentSystemLoaded.get()) {
                when  {
                    fragment.issuerImage.visibility != View.VISIBLE && fragment.paymentSystemImage.visibility != View.VISIBLE -> fragment.requireView().findViewById<ConstraintLayout>(R.id.branding_zone_container).visibility = View.GONE
                    fragment.issuerImage.visibility != View.VISIBLE -> fragment.paymentSystemImage.scaleType = ImageView.ScaleType.FIT_START
                    fragment.paymentSystemImage.visibility != View.VISIBLE -> fragment.issuerImage.scaleType = ImageView.ScaleType.FIT_START
                    else -> {
                        // ok, both could be loaded
                    }
                }
            }
        }
    }
}
