/*
 * Adds two ProState companion helpers: one reads the license ID from key text, the other returns
 * ProStateSerializer.
 */
import com.alravia.dbschema.sys.licensing.states.ProState
import kotlinx.serialization.KSerializer

/**
 * Takes the first line starting with "ID=" and trims the rest of it, so "X\nID= 42 " gives "42". A
 * bare "ID=" gives an empty string, and no such line gives "unknown".
 */
fun ProState.Companion.parseLicenseId(licenseKeyText: String) =
        licenseKeyText.lines().filter { it.startsWith("ID=") }.map { it.removePrefix("ID=").trim() }.firstOrNull() ?: "unknown"

fun ProState.Companion.serializer(): KSerializer<ProState> = ProStateSerializer
