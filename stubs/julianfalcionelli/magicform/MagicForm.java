// Stand-in for the MagicForm form-validation library (julianfalcionelli.magicform), which no
// registry here serves: only the members that MainActivity calls, written from its callers.
package julianfalcionelli.magicform;

import java.util.ArrayList;
import java.util.List;

import julianfalcionelli.magicform.base.FormError;
import julianfalcionelli.magicform.base.FormField;
import julianfalcionelli.magicform.base.ValidationMode;
import julianfalcionelli.magicform.base.ValidatorCallbacks;

public class MagicForm {
    private final List<FormField> fields = new ArrayList<>();
    private ValidatorCallbacks listener;
    private boolean deepValidation;

    public MagicForm addField(FormField field) {
        fields.add(field);
        return this;
    }

    public MagicForm setListener(ValidatorCallbacks listener) {
        this.listener = listener;
        return this;
    }

    /** ON_VALIDATE, the only mode: fields are checked when validate() is called. */
    public MagicForm setMode(ValidationMode mode) {
        return this;
    }

    /** With deep validation every field is checked; without it checking stops at the first failure. */
    public MagicForm setDeepValidation(boolean deepValidation) {
        this.deepValidation = deepValidation;
        return this;
    }

    public void validate() {
        List<FormError> errors = new ArrayList<>();
        for (FormField field : fields) {
            FormError error = field.validate();
            if (error != null) {
                errors.add(error);
                if (!deepValidation) break;
            }
        }
        if (listener == null) return;
        if (errors.isEmpty()) listener.onSuccess();
        else listener.onFailed(errors);
    }
}
