// Stand-in for a Tink primitive wrapper (Tink registry internals), registered only by DnsBootstrap's
// registry form.
package wrapper;

public interface PrimitiveWrapper {
    Class getInputClass();
}
