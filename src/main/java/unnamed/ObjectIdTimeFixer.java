/*
 * Named thread that loops without end, about every 499 ms updating ObjectId with a value created
 * from the current time in whole seconds; interrupted sleeps are ignored.
 */
package unnamed;

import com.alravia.dbschema.data.model.data.ObjectId;

public final class ObjectIdTimeFixer extends Thread {

    public ObjectIdTimeFixer() {
        super("ObjectId-TimeFixer");
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(499L);
            } catch (Exception e) {
            }
            ObjectId.update(ObjectId.generator.create((int) (System.currentTimeMillis() / 1000)));
        }
    }
}
