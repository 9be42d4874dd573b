package unnamed

import com.alravia.dbschema.data.model.data.ObjectId
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicInteger

/** Makes ObjectIds of this process: a random process part and a counter that starts at random. */
class ObjectIdGenerator {
    private val random = SecureRandom()
    private val processPart = random.nextLong() and 0xFFFFFFFFFFL
    private val counter = AtomicInteger(random.nextInt(0xFFFFFF))

    fun create(seconds: Int): ObjectId = ObjectId(seconds, processPart, counter.getAndIncrement() and 0xFFFFFF)
}
