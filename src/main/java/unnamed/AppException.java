/*
 * A checked exception carrying an optional message and an optional underlying cause.
 */
package unnamed;

public final class AppException extends Exception {
     public AppException() {
     }

     public AppException(String msg) {
        super(msg);
     }

     public AppException(String msg, Throwable cause) {

        super(msg, cause);
     }
}
