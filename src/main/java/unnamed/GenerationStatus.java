/*
 * Four states a data-generation step can report.
 */
package unnamed;

public enum GenerationStatus {
    PENDING,
    DONE,
    DROPPING_DATA,
    GENERATING;

}
