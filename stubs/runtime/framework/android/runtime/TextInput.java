// Stand-in for the missing runtime library: the text input (a real EditText).
package framework.android.runtime;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class TextInput extends EditText implements ActionItem {
    public TextInput(Context context) {
        super(context);
    }

    /** As for every component, the width and height are layout sizes: -1 fills, -2 wraps. */
    @Override
    public void setWidth(int width) { ActionItem.super.setWidth(width); }

    @Override
    public void setHeight(int height) { ActionItem.super.setHeight(height); }

    /** Style 0 is the plain input with no underline. */
    public void setBackgroundStyle(int style) {
        if (style == 0) setBackground(null);
    }

    public void setHintColor(int color) { setHintTextColor(color); }

    public void hideSoftInput() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
