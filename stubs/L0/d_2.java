// Stand-in for emoji2's load callback (emoji font loading internals), told of a failure by
// BackgroundInitTask's default kind.
package L0;

public abstract class d_2 {
    public abstract void g0(Throwable error);
}
