// Stands in for the test-automation listener library (com.ults.listeners), which is served nowhere:
// only the members the SDK overrides and calls.
package com.ults.listeners.challenges

import com.ults.listeners.BaseSdkChallenge

interface TextChallenge : BaseSdkChallenge {
    fun typeTextChallengeValue(value: String?)
}

interface SingleSelectChallenge : BaseSdkChallenge {
    fun selectObject(index: Int)
}

interface MultiSelectChallenge : BaseSdkChallenge {
    fun getCheckboxesOrdered(): Array<Any>
}

interface OutOfBandChallenge : BaseSdkChallenge

interface WebChallenge : BaseSdkChallenge {
    fun getWebView(): Any
}
