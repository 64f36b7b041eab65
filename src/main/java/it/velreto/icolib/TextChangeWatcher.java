package it.velreto.icolib;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Lays out an IcoEdit's buttons again after each change, so erase and confirm show while there is
 * text and hide when it is gone.
 */
public class TextChangeWatcher implements TextWatcher {
    private IcoEdit edit = null;

    public TextChangeWatcher(IcoEdit init_edit) {
        edit = init_edit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        edit.layoutButtons();
    }
}
