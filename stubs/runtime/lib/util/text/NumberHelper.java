// Stand-in for the missing runtime library: another name for NumberUtils.
package lib.util.text;

public class NumberHelper extends NumberUtils {}
