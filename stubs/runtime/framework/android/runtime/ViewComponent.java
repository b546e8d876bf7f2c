// Stand-in for the missing runtime library: another name for ActionItem.
package framework.android.runtime;

public interface ViewComponent extends ActionItem {}
