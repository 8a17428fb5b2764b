// Stand-in for the MagicForm form-validation library (julianfalcionelli.magicform), which no
// registry here serves: only the members that MainActivity calls, written from its callers.
package julianfalcionelli.magicform.base;

import java.util.List;

public interface ValidatorCallbacks {
    void onSuccess();

    void onFailed(List<FormError> errors);
}
