/*
 * Abstract subclass of Component that adds no members of its own.
 */
package app.ui.base;

import platform.Component;

public abstract class BaseComponent extends Component {}
