/*
 * Holds one shared SignatureAlgorithms instance, created with null at class load.
 */
package unnamed;

public final class CompanionHolder {
   public static final SignatureAlgorithms companion = new SignatureAlgorithms(null);
}
