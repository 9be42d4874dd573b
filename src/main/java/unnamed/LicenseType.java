/*
 * Four agreement kinds, from commercial to free, returned by License.getAgreementType.
 */
package unnamed;

public enum LicenseType {
   COMMERCIAL,
   PERSONAL,
   EDUCATIONAL,
   FREE;

      LicenseType() {
   }
}
