/*
 * Builds the challenge fragments by calling their no-argument constructors directly for five known
 * classes. Any other class name goes to the default FragmentFactory behaviour.
 */
package app.challenge

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

internal class ChallengeFragmentFactory : FragmentFactory() {
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        // loadFragmentClass resolves the name to a Class, which is then compared against each
        // known fragment class.
        return when (loadFragmentClass(classLoader, className)) {
            TextInputFragment::class.java -> TextInputFragment()
            SingleSelectFragment::class.java -> SingleSelectFragment()
            MultiSelectChallengeFragment::class.java -> MultiSelectChallengeFragment()
            OutOfBandChallengeFragment::class.java -> OutOfBandChallengeFragment()
            HtmlChallengeFragment::class.java -> HtmlChallengeFragment()
            else -> super.instantiate(classLoader, className)
        }
    }
}
