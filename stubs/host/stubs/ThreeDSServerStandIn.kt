// Stand-in for a 3DS Server and the issuer's ACS: an HTTPS server on the loopback address, started
// on first use with a root certificate made then and trusted by this JVM (javax.net.ssl.trustStore,
// set before any client is built). As the 3DS Server it reads the AReq the SDK posts and answers by
// path; as the ACS it signs acsSignedContent with a certificate of that root, derives the SDK's ECDH
// secret on its own, decrypts each CReq and answers encrypted CRes screens, judging the cardholder's
// answer.
package stubs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.convertValue
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.gen.ECKeyGenerator
import com.nimbusds.jose.util.Base64
import com.nimbusds.jose.util.Base64URL
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.interfaces.ECPrivateKey
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.SecretKey
import javax.imageio.ImageIO
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

object ThreeDSServerStandIn {
    const val MESSAGE_VERSION = "2.1.0"
    const val SDK_REFERENCE_NUMBER = "3DS_LOA_SDK_STANDIN_020100_00001"
    /** The error code the ACS answers on /challenge/acs-error. */
    const val ACS_ERROR_CODE = "403"
    /** Screens of /challenge/<type>; the last four are text screens with a fault (erro-refused: Erro messages get HTTP 503). */
    val CHALLENGE_TYPES = listOf("text", "single", "multi", "oob", "html", "other-id", "missing-field", "acs-error", "erro-refused")

    /** The one-time code that authenticates on the text and HTML screens. */
    @Volatile var code = "1234"
    @Volatile var singleOption = "b"
    @Volatile var multiOptions = "a,c"

    /** Every AReq, CReq (decrypted) and Erro message (decrypted) received, oldest first. */
    val authenticationRequests: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()
    val challengeRequests: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()
    val errorMessages: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()

    private class Transaction(val type: String, val secret: SecretKey, val ids: Map<String, Any?>) {
        var counterStoA = 0
        var counterAtoS = 0
        var shown = false
    }

    private val json = jacksonObjectMapper()
    private val transactions = ConcurrentHashMap<String, Transaction>()
    private val loopback = InetAddress.getLoopbackAddress()
    private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    private val server = MockWebServer()

    /** The root this JVM trusts: it issues the server's TLS certificate and the ACS's signing certificate. */
    val certificateAuthority: HeldCertificate = HeldCertificate.Builder().certificateAuthority(0).ecdsa256().commonName("Stand-in root").build()
    private val signing = HeldCertificate.Builder().ecdsa256().commonName("ACS stand-in").signedBy(certificateAuthority).build()

    init {
        val held = HeldCertificate.Builder().ecdsa256().commonName("localhost").signedBy(certificateAuthority)
            .addSubjectAlternativeName("localhost").addSubjectAlternativeName(loopback.hostAddress).build()
        val password = UUID.randomUUID().toString()
        val trustStore = File.createTempFile("threeds-stand-in", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("threeds-stand-in", certificateAuthority.certificate)
            trustStore.outputStream().use { store(it, password.toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", password)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // URL connections (Glide's image loads) keep a default made earlier; give them one that reads the store.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory)
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(held, certificateAuthority.certificate).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                runCatching { handle(request) }.getOrElse { text(500, "Stand-in failure: $it") }
        }
        server.start(loopback, 0)
    }

    /**
     * Starts the server and makes this JVM trust it (also done by any first use). Call it before
     * the SDK builds its HTTP client (before ThreeDS(activity)): a client built earlier trusts only
     * the certificates it found then.
     */
    fun start() = Unit

    /** The HTTPS address of [path] on this server, e.g. url("/challenge/text"). */
    fun url(path: String): String = server.url(path).newBuilder().host(loopback.hostAddress).build().toString()

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: "/"
        return when {
            request.method == "GET" && path == "/issuer.png" ->
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png))
            request.method == "GET" -> text(404, "Not found.")
            path.startsWith("/acs/") -> acs(path.removePrefix("/acs/"), request.body.readUtf8())
            else -> authenticate(path, json.readTree(request.body.readUtf8()))
        }
    }

    private fun authenticate(path: String, body: JsonNode): MockResponse {
        authenticationRequests += json.convertValue<Map<String, Any?>>(body)
        // Only the SDK transaction and app IDs, a P-256 ephemeral key and a DV value are checked;
        // a real 3DS Server and Directory Server validate the AReq against the full EMV 3DS
        // message rules.
        val areq = body.path("areq")
        val sdkKey = runCatching { ECKey.parse(areq.path("sdkEphemPubKey").toString()) }.getOrNull()
        if (areq.path("sdkTransID").asText().isEmpty() || areq.path("sdkAppID").asText().isEmpty() ||
            sdkKey?.curve != Curve.P_256 || body.path("device_info").path("DV").asText().isEmpty()
        ) return text(400, "Invalid AReq.")

        val ids = mapOf(
            "messageVersion" to MESSAGE_VERSION,
            "threeDSServerTransID" to UUID.randomUUID().toString(),
            "acsTransID" to UUID.randomUUID().toString(),
            "sdkTransID" to areq.path("sdkTransID").asText(),
        )
        val type = path.removePrefix("/challenge/")
        // The outcome is picked by the request path alone, with new UUID transaction IDs each
        // time; in EMV 3DS, the result comes from the issuer's ACS by way of the Directory Server.
        return when {
            path == "/success" -> jsonBody(mapOf("status" to "success", "ares" to ids + ("transStatus" to "Y")))
            path == "/failed" -> jsonBody(mapOf("status" to "failed", "ares" to ids + ("transStatus" to "N")))
            path == "/challenge_v1" -> jsonBody(mapOf("status" to "challenge_v1", "ares" to ids + ("transStatus" to "C")))
            path == "/error" -> text(500, "3DS Server error.")
            path.startsWith("/challenge/") && type in CHALLENGE_TYPES -> challenge(type, ids, sdkKey, areq.path("sdkEphemPubKey"))
            else -> text(404, "Unknown path.")
        }
    }

    /** Starts an ACS transaction: a fresh ephemeral key, the shared secret, the signed content. */
    private fun challenge(type: String, ids: Map<String, Any?>, sdkKey: ECKey, sdkKeyJson: JsonNode): MockResponse {
        val acsKey = ECKeyGenerator(Curve.P_256).generate()
        val acsTransID = ids.getValue("acsTransID") as String
        val sharedSecret = ECDH.deriveSharedSecret(sdkKey.toECPublicKey(), acsKey.toECPrivateKey(), null)
        val secret = ConcatKDF("SHA-256").deriveKey(
            sharedSecret,
            256,
            ConcatKDF.encodeStringData(null),
            ConcatKDF.encodeDataWithLength(Base64URL.from(null)),
            ConcatKDF.encodeDataWithLength(Base64URL.encode(SDK_REFERENCE_NUMBER)),
            ConcatKDF.encodeIntData(256),
            ConcatKDF.encodeNoData(),
        )
        transactions[acsTransID] = Transaction(type, secret, ids)
        val content = mapOf(
            "acsEphemPubKey" to acsKey.toPublicJWK().toJSONObject(),
            "sdkEphemPubKey" to sdkKeyJson,
            "acsURL" to url("/acs/$acsTransID"),
        )
        // The x5c chain ends in the same root that this JVM trusts for TLS; in EMV 3DS, the ACS
        // signs with a certificate that chains to the Directory Server's CA.
        val x5c = listOf(signing.certificate, certificateAuthority.certificate).map { Base64.encode(it.encoded) }
        val jws = JWSObject(JWSHeader.Builder(JWSAlgorithm.ES256).x509CertChain(x5c).build(), Payload(json.writeValueAsString(content)))
            .apply { sign(ECDSASigner(signing.keyPair.private as ECPrivateKey)) }
        return jsonBody(mapOf(
            "status" to "challenge",
            "areq" to mapOf("sdkReferenceNumber" to SDK_REFERENCE_NUMBER),
            "ares" to ids + mapOf("transStatus" to "C", "acsSignedContent" to jws.serialize()),
        ))
    }

    private fun acs(acsTransID: String, body: String): MockResponse {
        val tx = transactions[acsTransID] ?: return text(404, "Unknown ACS transaction.")
        synchronized(tx) {
            val jwe = JWEObject.parse(body).apply { decrypt(DirectDecrypter(tx.secret)) }
            val message = json.readValue<Map<String, Any?>>(jwe.payload.toString())
            val inSequence = message["sdkCounterStoA"] == "%03d".format(tx.counterStoA)
            tx.counterStoA++
            if (message["messageType"] == "Erro") {
                errorMessages += message
                if (tx.type == "erro-refused") return text(503, "ACS unavailable.")
                return jsonBody(message - "sdkCounterStoA")
            }
            challengeRequests += message
            return when {
                !inSequence -> jsonBody(error(tx, "302", "sdkCounterStoA out of sequence."))
                tx.type == "acs-error" -> jsonBody(error(tx, ACS_ERROR_CODE, "Transient system failure."))
                else -> encrypted(tx, answer(tx, message))
            }
        }
    }

    private fun answer(tx: Transaction, creq: Map<String, Any?>): Map<String, Any?> {
        if (creq["challengeCancel"] != null) return completed(tx, "N")
        if (!tx.shown || creq["resendChallenge"] == "Y") return screen(tx).also { tx.shown = true }
        val entry = creq["challengeDataEntry"] as? String
        val right = when (tx.type) {
            "single" -> entry == singleOption
            "multi" -> entry?.split(",")?.toSet() == multiOptions.split(",").toSet()
            "oob" -> creq["oobContinue"] == true
            "html" -> (creq["challengeHTMLDataEntry"] as? String).orEmpty().split("&")
                .any { URLDecoder.decode(it.substringAfter("="), "UTF-8") == code }
            else -> entry == code
        }
        return completed(tx, if (right) "Y" else "N")
    }

    private fun screen(tx: Transaction): Map<String, Any?> {
        val info = mapOf(
            "challengeInfoHeader" to "Purchase verification",
            "challengeInfoText" to "We sent a one-time code to your phone ending in 42.",
            "challengeInfoLabel" to "One-time code",
            "submitAuthenticationLabel" to "Submit",
            "whyInfoLabel" to "Why this step?",
            "whyInfoText" to "Your bank checks that it is you making this purchase.",
            "expandInfoLabel" to "Need help?",
            "expandInfoText" to "Call the number on the back of your card.",
            "whitelistingInfoText" to "Trust this merchant",
            "issuerImage" to images("/issuer.png"),
            "psImage" to images("/missing.png"),
        )
        val options = listOf(mapOf("a" to "Option A"), mapOf("b" to "Option B"), mapOf("c" to "Option C"))
        val screen = when (tx.type) {
            "single" -> info + mapOf("acsUiType" to "02", "challengeSelectInfo" to options)
            "multi" -> info + mapOf("acsUiType" to "03", "challengeSelectInfo" to options)
            "oob" -> info - listOf("challengeInfoLabel", "submitAuthenticationLabel") + mapOf(
                "acsUiType" to "04",
                "challengeAddInfo" to "Approve the purchase in your bank's app, then continue.",
                "oobContinueLabel" to "Continue",
            )
            "html" -> mapOf("acsUiType" to "05", "acsHTML" to Base64URL.encode(HTML).toString())
            "other-id" -> info + mapOf("acsUiType" to "01", "acsTransID" to UUID.randomUUID().toString())
            "missing-field" -> info - "challengeInfoHeader" + ("acsUiType" to "01")
            else -> info + mapOf("acsUiType" to "01", "resendInformationLabel" to "Resend code")
        }
        return tx.ids + mapOf("messageType" to "CRes", "challengeCompletionInd" to "N") + screen
    }

    private fun completed(tx: Transaction, transStatus: String) =
        tx.ids + mapOf("messageType" to "CRes", "challengeCompletionInd" to "Y", "transStatus" to transStatus)

    private fun error(tx: Transaction, code: String, description: String) = tx.ids + mapOf(
        "messageType" to "Erro",
        "errorCode" to code,
        "errorComponent" to "A",
        "errorMessageType" to "CReq",
        "errorDescription" to description,
        "errorDetail" to "ACS stand-in",
    )

    private fun images(path: String) = mapOf("medium" to url(path), "high" to url(path), "extraHigh" to url(path))

    /** A CRes as JWE (dir, A128CBC-HS256) under the shared secret, counting acsCounterAtoS from 000. */
    private fun encrypted(tx: Transaction, cres: Map<String, Any?>): MockResponse {
        val payload = json.writeValueAsString(cres + ("acsCounterAtoS" to "%03d".format(tx.counterAtoS++)))
        val header = JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256).keyID(tx.ids["acsTransID"] as String).build()
        val jwe = JWEObject(header, Payload(payload)).apply { encrypt(DirectEncrypter(tx.secret)) }
        return MockResponse().setHeader("Content-Type", "application/jose; charset=UTF-8").setBody(jwe.serialize())
    }

    private fun jsonBody(body: Map<String, Any?>) =
        MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(json.writeValueAsString(body))

    private fun text(status: Int, message: String) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "text/plain").setBody(message)

    private const val HTML = """<html><body><h3>Purchase verification</h3>
<form action="https://EMV3DS/challenge" method="get">
<p>Enter the one-time code sent to your phone.</p>
<input type="text" name="otp"/><input type="submit" value="Verify"/>
</form></body></html>"""
}
