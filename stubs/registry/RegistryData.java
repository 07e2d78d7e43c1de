// Stand-in for a Tink registry snapshot (Tink registry internals), copied only by DnsBootstrap's
// registry form.
package registry;

import java.util.Map;

public final class RegistryData {
    public Map constructors;
    public Map wrappers;
}
