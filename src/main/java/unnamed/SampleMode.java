/*
 * Two modes, normal and sample; their names are lowercase.
 */
package unnamed;

public enum SampleMode {
    normal,
    sample;

}
