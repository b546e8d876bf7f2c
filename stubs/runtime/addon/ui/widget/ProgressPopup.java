// Stand-in for the missing runtime library: another name for ProgressDialog.
package addon.ui.widget;

public class ProgressPopup extends ProgressDialog {}
