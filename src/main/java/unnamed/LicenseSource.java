/*
 * Three license origins: two payment services or manual generation.
 */
package unnamed;

public enum LicenseSource {
   PAYPRO_GLOBAL,
   TWO_CHECKOUT,
   GENERATED_MANUALLY;

      LicenseSource() {
   }
}
