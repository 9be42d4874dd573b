/*
 * Properties for one named file that prints a notice to standard output when a lookup misses, but
 * only while the owning debug configuration is enabled.
 */
package unnamed;

import java.util.Collection;
import java.util.Properties;
import java.util.Set;

public final class LoggingProperties extends Properties {
     final DebugConfig owner;
     final String fileName;

    LoggingProperties(DebugConfig owner, String fileName) {
        this.owner = owner;
        this.fileName = fileName;
    }

    @Override
    public String getProperty(String key) {
        String value = super.getProperty(key);
        // Only a null result is reported; a key present with an empty value counts as found.
        if (DebugConfig.isEnabled(owner) && value == null) {
            System.out.println("missing property " + key + " in file " + fileName);
        }
        return value;
    }

    public int getSize() {
        // Calls super directly rather than size(), because size() forwards here and calling it
        // would recurse endlessly; the key, value and entry pairs below follow the same rule.
        return super.size();
    }

    @Override
    public final int size() {
        return getSize();
    }

    public Set getKeys() {
        return super.keySet();
    }

    @Override
    public final Set keySet() {
        return getKeys();
    }

    public Collection getValues() {
        return super.values();
    }

    @Override
    public final Collection values() {
        return getValues();
    }

    public Set getEntries() {
        return super.entrySet();
    }

    @Override
    public final Set entrySet() {
        return getEntries();
    }
}
