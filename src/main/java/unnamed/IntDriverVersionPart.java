/*
 * Integer component of a driver version with value semantics: equal and hashed by its int alone.
 */
package unnamed;

final class IntDriverVersionPart extends DriverVersionPart {
   private final int value;

   public IntDriverVersionPart(int value) {
      super(null);
      this.value = value;
   }

   public final int getValue() {
      return this.value;
   }

   @Override
   public String toString() {
      return "IntDriverVersionPart(value=" + this.value + ")";
   }

   @Override
   public int hashCode() {
      // Integer.hashCode returns the int itself, so a part holding 7 hashes to 7, consistent with
      // equals.
      return Integer.hashCode(this.value);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof IntDriverVersionPart)) {
         return false;
      } else {
         IntDriverVersionPart that = (IntDriverVersionPart)other;
         if (this.value != that.value) {
            return false;
         } else {
            return true;
         }
      }
   }
}
