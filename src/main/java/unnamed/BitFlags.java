/*
 * Stateless singleton of int bit-mask helpers: a test for shared bits, plus per-group bit
 * positions laid out three bits to a group.
 */
package unnamed;

public final class BitFlags {

    public final static BitFlags INSTANCE = new BitFlags();

    private BitFlags() {
    }

    public final boolean intersects(int $this$intersects, int flagMask) {
        return ($this$intersects & flagMask) > 0;
    }

    public final boolean hasGroupMask(int $this$hasGroupMask) {
        return intersects($this$hasGroupMask, 240);
    }

    // Each group owns three consecutive bits, starting at bit 10.
    public final int getPrimaryBit(int groupId) {
        // Addition binds tighter than the shift, so groupId 1 gives 1 << 13 = 8192, and its
        // secondary and tertiary bits are 16384 and 32768.
        return 1 << 10 + groupId * 3;
    }

    public final int getSecondaryBit(int groupId) {
        return 1 << 10 + groupId * 3 + 1;
    }

    public final int getTertiaryBit(int groupId) {
        return 1 << 10 + groupId * 3 + 2;
    }
}
