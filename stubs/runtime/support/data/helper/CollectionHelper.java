// Stand-in for the missing runtime library: another name for ListHelper.
package support.data.helper;

public class CollectionHelper extends ListHelper {}
