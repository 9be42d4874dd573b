/*
 * Lists the three reasons a floating licence is not leased. A lazily built enum serializer is
 * keyed by the enum's full name.
 */
package com.alravia.dbschema.sys.licensing.states

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.EnumSerializer

/**
 * Why a floating licence is not leased. Stored by constant name.
 */
enum class NoLicenseFloatingStateReason {
    NO_LICENSE_AVAILABLE,
    LICENSE_SERVER_DOWN,
    UNREGISTERED;

    companion object {
        /**
         * Built on first access and then shared. It covers every entry in declaration order.
         */
        private val serializerLazy: Lazy<KSerializer<NoLicenseFloatingStateReason>> = lazy {
            EnumSerializer("com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingStateReason", entries.toTypedArray())
        }

        fun getSerializerLazy(): Lazy<KSerializer<NoLicenseFloatingStateReason>> = serializerLazy
    }
}
