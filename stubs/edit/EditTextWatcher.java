// Stand-in for emoji2's EditText text watcher (edit-text watcher internals), created only by
// DnsBootstrap's EditText form, which no program path calls.
package edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EditTextWatcher implements TextWatcher {
    public final EditText editText;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        throw new UnsupportedOperationException("stand-in for emoji2's edit-text watcher");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        throw new UnsupportedOperationException("stand-in for emoji2's edit-text watcher");
    }

    @Override
    public void afterTextChanged(Editable s) {
        throw new UnsupportedOperationException("stand-in for emoji2's edit-text watcher");
    }
}
