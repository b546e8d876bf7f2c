// Stand-in for the missing runtime library: another name for BasePage.
package framework.android.runtime;

public class BaseActivity extends BasePage {}
