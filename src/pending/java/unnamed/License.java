/*
 * Sealed license contract: only FloatingLicenseKey and RegularLicenseKey may implement it, so
 * switches over License can be exhaustive.
 */
package unnamed;

import java.time.LocalDate;
import java.time.LocalDateTime;

public sealed interface License permits FloatingLicenseKey, RegularLicenseKey {
   String getId();

   LocalDate getValidUntilDate();

   Boolean getAutoRenewal();

   boolean isPerpetual();

   LicenseType getAgreementType();

   String getCustomerEmail();

   LocalDateTime getIssuedAtUtc();
}
