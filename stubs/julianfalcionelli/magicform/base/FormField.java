// Stand-in for the MagicForm form-validation library (julianfalcionelli.magicform), which no
// registry here serves: only the members that MainActivity calls, written from its callers.
package julianfalcionelli.magicform.base;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import julianfalcionelli.magicform.validation.Validation;

public class FormField {
    private final EditText view;
    private final List<Validation> validations = new ArrayList<>();

    public FormField(EditText view) {
        this.view = view;
    }

    public FormField addValidation(Validation validation) {
        validations.add(validation);
        return this;
    }

    /** Checks the current text; the first failing validation's message shows on the field. */
    public FormError validate() {
        String text = view.getText().toString();
        for (Validation validation : validations) {
            if (!validation.isValid(text)) {
                view.setError(validation.getMessage());
                return new FormError(view, validation.getMessage());
            }
        }
        view.setError(null);
        return null;
    }
}
