// Stand-in for a Tink registry key (Tink registry internals): a key class and a primitive class, equal
// when both are; used only by DnsBootstrap's registry form.
package registry;

import java.util.Objects;

public final class PrimitiveKey {
    public final Class keyClass;
    public final Class valueClass;

    public PrimitiveKey(Class keyClass, Class valueClass) {
        this.keyClass = keyClass;
        this.valueClass = valueClass;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PrimitiveKey && ((PrimitiveKey) other).keyClass == keyClass
                && ((PrimitiveKey) other).valueClass == valueClass;
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyClass, valueClass);
    }

    @Override
    public String toString() {
        return keyClass + " -> " + valueClass;
    }
}
