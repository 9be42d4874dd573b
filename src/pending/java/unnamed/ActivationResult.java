package unnamed;

/**
 * Sealed, so every result is either SessionSuccess or NoLicenseFailure.
 */
public sealed interface ActivationResult
        permits SessionSuccess, NoLicenseFailure {

}
