/*
 * Checks the SDK start rules: building ThreeDS on an activity creates the ephemeral key pair, and
 * SdkManagerImpl refuses a second initialize and a challenge handler request made before
 * initialize.
 */
package co.solvilix.android.threeds

import android.app.Activity
import app.threeds.internal.SdkManagerImpl
import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.errors.SDKAlreadyInitializedException
import co.solvilix.android.threeds.errors.SDKNotInitializedException
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {

    @Test
    fun hostActivityStartsTheSdk() {
        // The key is deleted first, so the assertion below can pass only if creating ThreeDS makes
        // a new key pair.
        SDKEphemeralKeyProvider.deleteKey()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        ThreeDS(activity)

        assertNotNull(SDKEphemeralKeyProvider.keyPair)
    }

    @Test(expected = SDKAlreadyInitializedException::class)
    fun secondInitializeIsRefused() {
        val manager = SdkManagerImpl()
        manager.initialize(RuntimeEnvironment.getApplication())
        // Only this second call should throw; an exception of the same class from the first call
        // would also satisfy the expected annotation.
        manager.initialize(RuntimeEnvironment.getApplication())
    }

    @Test(expected = SDKNotInitializedException::class)
    fun handlerBeforeInitializeIsRefused() {
        SdkManagerImpl().getChallengeHandler()
    }
}
