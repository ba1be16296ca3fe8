/*
 * Converts a token result into a map for Dart and multiplies each timestamp by 1000, so 90 becomes
 * 90000; a null result gives null.
 */
package mapping

import user.TokenResult

object Mappers {
    /** The token result as sent to Dart, times in milliseconds. */
    fun toMap(result: TokenResult?) = result?.let {
        mapOf(
            "token" to it.token,
            "authTimestamp" to it.authTimestamp * 1000,
            "issuedAtTimestamp" to it.issuedAtTimestamp * 1000,
            "expirationTimestamp" to it.expirationTimestamp * 1000,
            "claims" to it.claims
        )
    }
}
