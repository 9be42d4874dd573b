/*
 * Builds the kotlinx.serialization polymorphic serializer for the sealed GetLicenseResponse
 * hierarchy, pairing each of its five subclasses with a serializer. Three subclasses are singleton
 * objects encoded by name alone, while the floating and regular licence responses use their own
 * serializers. A new serializer is built on every serializer() call.
 */
package unnamed;

import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.ErrorFlsFullResponse;
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.ErrorNoLicenseAvailableResponse;
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.ErrorRegularLicenseTooManyActivations;
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.FloatingLicenseResponse;
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.GetLicenseResponse;
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.RegularLicenseResponse;

import java.lang.annotation.Annotation;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SealedClassSerializer;
import kotlinx.serialization.internal.ObjectSerializer;

public final class GetLicenseResponseSerializer {

    public static final GetLicenseResponseSerializer INSTANCE = new GetLicenseResponseSerializer();

    private GetLicenseResponseSerializer() {}

    public final KSerializer<GetLicenseResponse> serializer() {
        KClass supertype =Reflection.getOrCreateKotlinClass(GetLicenseResponse.class);
        // Order matters: SealedClassSerializer pairs these classes with the serializers array by
        // index, and arrays of different lengths make it throw.
        KClass[] subClasses = new KClass[] {
                Reflection.getOrCreateKotlinClass(ErrorFlsFullResponse.class),
                Reflection.getOrCreateKotlinClass(ErrorNoLicenseAvailableResponse.class),
                Reflection.getOrCreateKotlinClass(ErrorRegularLicenseTooManyActivations.class),
                Reflection.getOrCreateKotlinClass(FloatingLicenseResponse.class),
                Reflection.getOrCreateKotlinClass(RegularLicenseResponse.class)
        };

        // Each ObjectSerializer name is the serial name written as that object's type
        // discriminator, so renaming one stops existing payloads from decoding.
        KSerializer[] serializers = new KSerializer[] {
                new ObjectSerializer("ERROR_FLS_FULL", ErrorFlsFullResponse.INSTANCE, new Annotation[0]),
                new ObjectSerializer("ERROR_NO_VALID_LICENSE_AVAILABLE", ErrorNoLicenseAvailableResponse.INSTANCE, new Annotation[0]),
                new ObjectSerializer("ERROR_REGULAR_LICENSE_TOO_MANY_ACTIVATIONS", ErrorRegularLicenseTooManyActivations.INSTANCE, new Annotation[0]),
                (KSerializer) FloatingLicenseSerializer.INSTANCE,
                (KSerializer) RegularLicenseSerializer.INSTANCE
        };

        // The first argument is the serial name of the sealed base; when decoding, the
        // discriminator read from the input selects the matching subclass serializer.
        return new SealedClassSerializer("com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.GetLicenseResponse", supertype, subClasses, serializers, new Annotation[0]);
    }
}
