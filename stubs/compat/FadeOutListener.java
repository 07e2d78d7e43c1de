// Stand-in for the listener that ends the action-mode view's fade-out (action-mode callback
// internals), created only by DnsBootstrap's onDestroyActionMode.
package compat;

public final class FadeOutListener {
    public final int kind;
    public final Object owner;

    public FadeOutListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
