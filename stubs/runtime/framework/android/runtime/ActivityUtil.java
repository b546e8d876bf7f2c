// Stand-in for the missing runtime library: another name for ShareHelper.
package framework.android.runtime;

public class ActivityUtil extends ShareHelper {}
