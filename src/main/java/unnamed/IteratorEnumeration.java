/*
 * Adapts an Iterator to the Enumeration interface by delegating each call; an exhausted iterator
 * throws from nextElement just as its next would.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Iterator;

public final class IteratorEnumeration implements Enumeration {
    final Iterator iterator;
    IteratorEnumeration(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasMoreElements() {
        return iterator.hasNext();
    }

    @Override
    public Object nextElement() {
        return iterator.next();
    }
}
