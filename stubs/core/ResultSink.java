// Stand-in for the window callback that DnsBootstrap's action-mode form wraps (action-mode callback
// internals); named only by that constructor, which no program path calls.
package core;

public interface ResultSink {
}
