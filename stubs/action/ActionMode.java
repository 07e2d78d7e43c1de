// Stand-in for the action mode that DnsBootstrap's action-mode callback forwards (action-mode callback
// internals); no program path creates one.
package action;

public class ActionMode {
}
