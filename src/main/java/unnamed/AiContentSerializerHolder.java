/*
 * Supplies a kotlinx.serialization sealed-class serializer for AiContent, with Text as its only
 * registered subclass, handled by TextSerializer; INSTANCE is the single shared holder.
 */
package unnamed;

import com.alravia.common_ai.conversation.message.AiContent;
import com.alravia.common_ai.conversation.message.AiContent.Text;

import java.lang.annotation.Annotation;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SealedClassSerializer;

public final class AiContentSerializerHolder {
   public static final AiContentSerializerHolder INSTANCE;

   private AiContentSerializerHolder() {
   }

   /**
    * A new serializer is built on each call. The subclass and serializer arrays are paired by
    * index, so they must keep the same length and order.
    */
   public final KSerializer serializer() {
      KClass baseClass = Reflection.getOrCreateKotlinClass(AiContent.class);
      KClass[] subclasses = new KClass[]{Reflection.getOrCreateKotlinClass(Text.class)};
      KSerializer[] serializers = new KSerializer[]{TextSerializer.INSTANCE};
      // The serial name is the base class's fully qualified name, and the class-level annotation
      // list is empty.
      return new SealedClassSerializer("com.alravia.common_ai.conversation.message.AiContent", baseClass, subclasses, serializers, new Annotation[0]);
   }

   static {
      INSTANCE = new AiContentSerializerHolder();
   }
}
