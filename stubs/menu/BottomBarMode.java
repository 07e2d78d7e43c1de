// Stand-in for the menu that the action-mode callback prepares (action-mode callback internals),
// named only by DnsBootstrap's onPrepareActionMode.
package menu;

public class BottomBarMode {
}
