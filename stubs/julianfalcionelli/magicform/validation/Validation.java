// Stand-in for the MagicForm form-validation library (julianfalcionelli.magicform), which no
// registry here serves: only the members that MainActivity calls, written from its callers.
package julianfalcionelli.magicform.validation;

public abstract class Validation {
    private String message;

    public Validation setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public abstract boolean isValid(String text);
}
