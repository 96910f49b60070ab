// Stands in for the test-automation listener library (com.ults.listeners), which is served nowhere:
// only the members the SDK overrides and calls.
package com.ults.listeners

import android.view.View

enum class ChallengeType { SINGLE_TEXT_INPUT, SINGLE_SELECT, MULTI_SELECT, OUT_OF_BAND, HTML_UI }

interface BaseSdkChallenge {
    fun clickSubmitButton()
    fun clickCancelButton()
    fun setWhitelistChecked(isChecked: Boolean)
    fun getChallengeType(): ChallengeType
    fun expandTextsBeforeScreenshot()
    fun setLandscapeOrientation(isEnabled: Boolean)
    fun clearCachedViews() {}
    fun findCachedView(id: Int): View? = null
}

interface SdkChallengeInterface {
    fun getCurrentChallenge(): BaseSdkChallenge
}
