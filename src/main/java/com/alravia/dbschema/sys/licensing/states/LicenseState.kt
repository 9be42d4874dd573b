package com.alravia.dbschema.sys.licensing.states

import ProFloatingStateSerializer
import ProStateSerializer
import TrialStateSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SealedClassSerializer
import unnamed.CommunityEvaluableStateSerializer
import unnamed.CommunityStateSerializer
import unnamed.ExpiredStateSerializer
import unnamed.LicenseContext
import unnamed.NoLicenseFloatingStateSerializer

/**
 * A state of the licence state machine. Each transition replaces [LicenseContext.currentState];
 * a transition a state does not define leaves the state as it is. Stored as polymorphic JSON whose
 * type tag is each state's SerialName.
 */
@Serializable
sealed class LicenseState {

    abstract fun isActive(): Boolean

    /** Pro features are open: an active trial or Pro state. */
    fun isLicensed(): Boolean = isActive()

    open fun startTrial(context: LicenseContext) {}

    open fun activatePro(context: LicenseContext, licenseKey: String) {}

    open fun activateProFloating(context: LicenseContext, sessionId: String) {}

    open fun activateNoLicense(context: LicenseContext, reason: NoLicenseFloatingStateReason) {}

    open fun moveToCommunity(context: LicenseContext) {}

    open fun moveToEvaluable(context: LicenseContext) {}

    open fun restoreState(context: LicenseContext) {}

    open fun expire(context: LicenseContext) {}

    companion object {
        private val serializerLazy: Lazy<KSerializer<LicenseState>> = lazy {
            SealedClassSerializer(
                "com.alravia.dbschema.sys.licensing.states.LicenseState",
                LicenseState::class,
                arrayOf(CommunityEvaluableState::class, CommunityState::class, ExpiredState::class, NoLicenseFloatingState::class,
                    ProFloatingState::class, ProState::class, TrialState::class),
                arrayOf(CommunityEvaluableStateSerializer, CommunityStateSerializer, ExpiredStateSerializer, NoLicenseFloatingStateSerializer,
                    ProFloatingStateSerializer, ProStateSerializer, TrialStateSerializer)
            )
        }

        fun getSerializerLazy(): Lazy<KSerializer<LicenseState>> = serializerLazy

        fun serializer(): KSerializer<LicenseState> = serializerLazy.value
    }
}
