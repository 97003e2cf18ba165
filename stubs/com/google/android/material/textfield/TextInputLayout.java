// Stand-in for the material library's text input layout: an input with an error line.
package com.google.android.material.textfield;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {
    private final TextView errorView;

    public TextInputLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addView(new EditText(context));
        errorView = new TextView(context);
        errorView.setTextColor(0xFFB00020);
        errorView.setVisibility(GONE);
        addView(errorView);
    }

    /**
     * This stub only sets the text, while Material's setError also shows the error line when the
     * text is not empty.
     */
    public void setError(CharSequence error) {
        errorView.setText(error);
    }

    public CharSequence getError() {
        return errorView.getText();
    }

    public void setErrorEnabled(boolean enabled) {
        errorView.setVisibility(enabled ? VISIBLE : GONE);
    }

    public boolean isErrorEnabled() {
        return errorView.getVisibility() == VISIBLE;
    }
}
