/*
 * Nine license editions: support and floating plans, monthly and perpetual tiers, and free
 * educational.
 */
package unnamed;

public enum LicenseEdition {
    SILVER_SUPPORT,

    FLOATING_LICENSE,

    PRO_EDUCATIONAL_MONTHLY,

    PRO_PERSONAL_MONTHLY,

    PRO_COMMERCIAL_MONTHLY,

    PRO_EDUCATIONAL_PERPETUAL,

    PRO_PERSONAL_PERPETUAL,

    PRO_COMMERCIAL_PERPETUAL,

    FREE_EDUCATIONAL;

      LicenseEdition() {
   }
}
