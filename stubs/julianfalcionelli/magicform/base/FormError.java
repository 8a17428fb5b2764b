// Stand-in for the MagicForm form-validation library (julianfalcionelli.magicform), which no
// registry here serves: only the members that MainActivity calls, written from its callers.
package julianfalcionelli.magicform.base;

import android.widget.EditText;

public class FormError {
    public final EditText view;
    public final String message;

    public FormError(EditText view, String message) {
        this.view = view;
        this.message = message;
    }
}
