// Stand-in for the missing runtime library: another name for TextCodec.
package lib.util.text;

public class ConvertHelper extends TextCodec {}
