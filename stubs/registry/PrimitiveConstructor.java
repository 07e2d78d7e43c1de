// Stand-in for a Tink primitive constructor (Tink registry internals), registered only by
// DnsBootstrap's registry form, which no program path calls.
package registry;

public final class PrimitiveConstructor {
    public Class keyClass;
    public Class valueClass;
}
