package user

/** An ID token; times in seconds. */
class TokenResult(
    val token: String,
    val authTimestamp: Long,
    val issuedAtTimestamp: Long,
    val expirationTimestamp: Long,
    val claims: Map<String, Any?>
)
