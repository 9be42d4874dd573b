/*
 * Older three-value license origin set, named differently from LicenseSource.
 */
package unnamed;

public enum LicenseSourceLegacy {
   PAY_PRO_GLOBAL,
   TWO_CHECKOUT,
   MANUAL;

      LicenseSourceLegacy() {
   }
}
