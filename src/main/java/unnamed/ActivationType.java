/*
 * Four kinds of activation: test, purchase, manual generation or evaluation.
 */
package unnamed;

public enum ActivationType {
   TEST,
   PURCHASE,
   GENERATED_MANUALLY,
   EVALUATION;

      ActivationType() {
   }
}
