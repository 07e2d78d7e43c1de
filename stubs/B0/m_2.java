// Stand-in for emoji2's font-loader config (emoji font loading internals) whose b field holds the
// Context, read only by BackgroundInitTask's default kind. (Not OkHttp's ConnectionPool.)
package B0;

public final class m_2 {
    public Object b;
}
