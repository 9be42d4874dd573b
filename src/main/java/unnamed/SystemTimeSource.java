/*
 * Singleton TimeSource backed by System.currentTimeMillis; the private constructor leaves INSTANCE
 * the only one.
 */
package unnamed;

public final class SystemTimeSource implements TimeSource {
   public static final SystemTimeSource INSTANCE = new SystemTimeSource();

    private SystemTimeSource() {
   }

   @Override
   public long getTimeMillis() {
      return System.currentTimeMillis();
   }
}
