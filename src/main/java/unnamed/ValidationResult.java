package unnamed;

/**
 * Outcome of a certificate check: OK, or the reason it failed.
 */
public enum ValidationResult {
    OK, NOT_IDENTIFIED, EXPIRED, NOT_YET_VALID, REVOKED, UNSUPPORTED_CRITICAL_EXTENSION, INVALID
}
