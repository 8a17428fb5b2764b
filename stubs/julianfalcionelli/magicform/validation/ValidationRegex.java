// Stand-in for the MagicForm form-validation library (julianfalcionelli.magicform), which no
// registry here serves: only the members that MainActivity calls, written from its callers.
package julianfalcionelli.magicform.validation;

import java.util.regex.Pattern;

public class ValidationRegex extends Validation {
    private final Pattern pattern;

    public ValidationRegex(Pattern pattern) {
        this.pattern = pattern;
    }

    /** The whole text must match. */
    @Override
    public boolean isValid(String text) {
        return pattern.matcher(text).matches();
    }
}
