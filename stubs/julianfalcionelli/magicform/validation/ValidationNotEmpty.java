// Stand-in for the MagicForm form-validation library (julianfalcionelli.magicform), which no
// registry here serves: only the members that MainActivity calls, written from its callers.
package julianfalcionelli.magicform.validation;

public class ValidationNotEmpty extends Validation {
    @Override
    public boolean isValid(String text) {
        return !text.isEmpty();
    }
}
