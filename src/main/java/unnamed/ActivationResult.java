package unnamed;

/**
 * A floating-licence lease: SessionSuccess or NoLicenseFailure (Kotlin classes, which cannot
 * extend a Java sealed interface).
 */
public interface ActivationResult {

}
