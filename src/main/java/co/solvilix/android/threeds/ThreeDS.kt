/*
 * Exposes a small API bound to one Activity for authorizing a transaction through a challenge
 * manager and an SDK service. The public constructor gives one SdkManagerImpl instance to both
 * fields, so the manager and the service share it; the internal constructor takes both from the
 * caller instead. Either constructor initializes the service with the application context before
 * returning, before any listener or transaction can be set up.
 */
package co.solvilix.android.threeds

import android.app.Activity
import android.content.Context
import app.threeds.flow.ChallengeManager
import app.threeds.internal.SdkManager
import app.threeds.internal.SdkManagerImpl

public class ThreeDS {

  private val activity: Activity
  private val applicationContext: Context
  private val transactionManager: ChallengeManager
  private val threeDsService: SdkManager

  public constructor(activity: Activity) {
    this.activity = activity
    this.applicationContext = activity.applicationContext
    val sdkManager = SdkManagerImpl()
    this.threeDsService = sdkManager
    this.transactionManager = ChallengeManager(activity, sdkManager)
    initialize()
  }

  internal constructor(
    activity: Activity,
    transactionManager: ChallengeManager,
    threeDsService: SdkManager
  ) {
    this.activity = activity
    this.applicationContext = activity.applicationContext
    this.transactionManager = transactionManager
    this.threeDsService = threeDsService
    initialize()
  }

  private fun initialize() {
    threeDsService.initialize(applicationContext)
  }

  public fun setThreeDSListener(listener: ThreeDSListener) {
    transactionManager.setListener(listener)
  }

  /**
   * A transaction is opened before authentication starts on the given URL, in this order on every
   * call.
   */
  public fun authorizeTransaction(authorizeUrl: String) {
    transactionManager.initTransaction()
    transactionManager.startAuthentication(authorizeUrl)
  }

  public fun cleanup() {
    // The service is initialized again if needed before the transaction is closed.
    threeDsService.ensureInitialized(applicationContext)
    transactionManager.closeTransaction()
  }
}
