/*
 * Converts between a Java EC public key and the EphemPubKey JWK-style model. toEphemPubKey fixes
 * the curve to P-256 and copies kty, crv and the base64url coordinates. toPublicKey serializes the
 * model to JSON, parses it as an EC JWK, and wraps any failure in SDKRuntimeException.
 */
package threeds.crypto

import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.EphemPubKey
import app.threeds.internal.JsonMapper
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import java.security.interfaces.ECPublicKey

fun ECPublicKey.toEphemPubKey(): EphemPubKey = ECKey.Builder(Curve.P_256, this).build().run {
  EphemPubKey(
    kty = keyType.value,
    crv = curve.name,
    x = x.toString(),
    y = y.toString()
  )
}

fun EphemPubKey.toPublicKey(): ECPublicKey =
  try {
    JsonMapper.Factory.create().mapper.writeValueAsString(this)
      .run { ECKey.parse(this).toECPublicKey() }
  } catch (e: Exception) {
    throw SDKRuntimeException("Can not parse public key to EC public key.", e)
  }
