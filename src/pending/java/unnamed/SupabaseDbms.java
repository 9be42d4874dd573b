package unnamed;

/**
 * Shares its behaviour with SupabaseBase and adds only the name.
 */
public final class SupabaseDbms extends SupabaseBase {
    public static final SupabaseCompanionHolder companion = new SupabaseCompanionHolder(null);

    public SupabaseDbms() {
        super("Supabase");
    }
}
