/*
 * Static facade over the licence state machine held by LicenseServices. Every query reads the
 * current state again rather than caching it, so results follow state changes. The helpers derive
 * a licence key from the state, resolve it in the licence store, and describe or classify the
 * state; isCommunityLimited also reads the stored start count.
 */
package unnamed;

import com.alravia.dbschema.sys.licensing.states.CommunityEvaluableState;
import com.alravia.dbschema.sys.licensing.states.CommunityState;
import com.alravia.dbschema.sys.licensing.states.ExpiredState;
import com.alravia.dbschema.sys.licensing.states.LicenseState;
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingState;
import com.alravia.dbschema.sys.licensing.states.ProFloatingState;
import com.alravia.dbschema.sys.licensing.states.ProState;
import com.alravia.dbschema.sys.licensing.states.TrialState;

import kotlin.NoWhenBranchMatchedException;

public final class LicenseInfo {

    public static final LicenseInfo INSTANCE = new LicenseInfo();

    private LicenseInfo() {
    }

    public static LicenseStateMachine getLicenseHolder() {
        return LicenseServices.INSTANCE.getStateMachine();
    }

    public static LicenseState getLicenseState() {
        return LicenseServices.INSTANCE.getStateMachine().getState();
    }

    /**
     * state() and get() are short aliases that only delegate.
     */
    public static LicenseState state() {
        return getLicenseState();
    }

    public static LicenseStateMachine get() {
        return getLicenseHolder();
    }

    /** The sample models are offered while Pro features are open (trial or Pro). */
    public static boolean showSampleModels() {
        return getLicenseState().isActive();
    }

    public static String getLicenseName() {
        // Null when the state has no licence key or the store cannot resolve it; otherwise the
        // customer email stands as the name.
        License it = findLicense();
        if (it != null) {
            return it.getCustomerEmail();
        } else {
            return null;
        }
    }

    public static License findLicense() {
        String key = getLicenseKey();
        // A null key skips the store lookup entirely.
        return key != null ? LicenseServices.INSTANCE.store().resolve(key) : null;
    }

    public static String getLicenseKey() {
        return LicenseStateKeysKt.licenseKeyOf(getLicenseState());
    }

    public static boolean isCommunityLimited() {
        LicenseState licenseState = getLicenseState();
        boolean isPro = licenseState instanceof ProState || licenseState instanceof ProFloatingState;
        // True while fewer than three starts are recorded and the state is neither Pro nor Pro
        // Floating; e.g. start count 2 with a Trial state gives true, and start count 3 gives
        // false.
        return ((LicenseSettings.INSTANCE.getStartCount().getIntValue() < 3) && !isPro);
    }

    public static String describeLicense() {
        LicenseState state = getLicenseState();

        // Branches are tested in order, so a state matching several of these types gets the first
        // matching label.
        if (state instanceof CommunityEvaluableState) {
            return "Community (trial allowed)";
        } else if (state instanceof CommunityState) {
            return "Community";
        } else if (state instanceof TrialState) {
            TrialState trial = (TrialState) state;
            return "Trial (expires at " + trial.getExpirationTimestamp() + " UTC)";
        } else if (state instanceof ProState) {
            ProState pro = (ProState) state;
            return "Pro (licenseId='" + ProState.Companion.parseLicenseId(pro.getLicenseKey()) + "')";
        } else if (state instanceof ExpiredState) {
            ExpiredState expired = (ExpiredState) state;
            return "Pro license expired (licenseId='" + ProState.Companion.parseLicenseId(expired.getLicenseKey()) + "')";
        } else if (state instanceof ProFloatingState) {
            ProFloatingState floating = (ProFloatingState) state;
            return "Pro Floating (sessionId='" + floating.getSessionId() + "')";
        } else if (state instanceof NoLicenseFloatingState) {
            return "Pro Floating (no license leased)";
        } else {
            // Any LicenseState outside these seven types throws instead of returning a label.
            throw new NoWhenBranchMatchedException();
        }
    }
}
