/*
 * Unchecked license error carrying no message, cause or extra fields.
 */
package unnamed;

public final class LicenseException extends RuntimeException {
}
