/*
 * Supabase variant that sets nothing beyond the name it gives to SupabaseBase.
 */
package unnamed;

public final class SupabaseDbms extends SupabaseBase {

    public SupabaseDbms() {
        super("Supabase");
    }
}
