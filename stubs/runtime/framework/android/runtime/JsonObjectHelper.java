// Stand-in for the missing runtime library: another name for JsonHelper.
package framework.android.runtime;

public class JsonObjectHelper extends JsonHelper {}
