package co.solvilix.android.threeds.customization

enum class ButtonType {
    Submit, Continue, Resend;

    companion object {
        /**
         * Matches the name ignoring case, as given in the layout's buttonType attribute; null when
         * none matches.
         */
        fun buttonTypeOf(name: String) = values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
