// Stand-in for the missing runtime library: another name for StringUtils.
package lib.util.text;

public class TextHelper extends StringUtils {}
