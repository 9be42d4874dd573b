/*
 * Three states: not configured, idle, or a response in progress.
 */
package unnamed;

public enum ConnectionState2 {
   UNCONFIGURED,
   IDLE,
   RESPONDING;

      ConnectionState2() {
   }
}
