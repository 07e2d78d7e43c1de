// Stand-in for a fragment back stack record (fragment back stack internals), named only by
// BackPressHandler's fragment-manager path, which no program path creates.
package androidx.fragment.app;

public final class a_2 {
}
