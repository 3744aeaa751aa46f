// Stand-in for AwesomeValidation (com.basgeekball:awesome-validation, not served): the members the
// app calls. Each field added with a regex must match it in full; validate() marks every field
// that does not with its message (setError) and answers whether all matched.
package com.basgeekball.awesomevalidation;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {
    private final ValidationStyle style;
    private final List<EditText> fields = new ArrayList<>();
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
        this.style = style;
    }

    public void addValidation(EditText editText, String regex, String errMsg) {
        fields.add(editText);
        patterns.add(Pattern.compile(regex));
        messages.add(errMsg);
    }

    public boolean validate() {
        boolean valid = true;
        for (int i = 0; i < fields.size(); i++) {
            EditText field = fields.get(i);
            if (patterns.get(i).matcher(field.getText().toString()).matches()) {
                field.setError(null);
            } else {
                field.setError(messages.get(i));
                valid = false;
            }
        }
        return valid;
    }
}
