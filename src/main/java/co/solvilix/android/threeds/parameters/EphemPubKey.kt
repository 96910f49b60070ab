package co.solvilix.android.threeds.parameters

/**
 * The Elliptic Curve Ephemeral Public Key.
 *
 * @property kty Key Type (JWK kty value).
 * @property crv Curve parameter (JWK crv value).
 * @property x X Coordinate (JWK x value).
 * @property y Y Coordinate (JWK y value).
 */
data class EphemPubKey(
    val kty: String,
    val crv: String,
    val x: String,
    val y: String
)
