/*
 * Enumerates connection states, each fixed at construction with a connected flag; isConnected
 * returns true only for ConnectedAll and ConnectedSome, and false for the other three.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConnectionState {
    NotConnected(false),
    Reconnecting(false),
    ConnectedAll(true),
    ConnectedSome(true),
    DragInProgress(false),
    ;

    private final boolean connected;
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    ConnectionState(boolean connected) {
        this.connected = connected;
    }

    public final boolean isConnected() {
        return this.connected;
    }
}
