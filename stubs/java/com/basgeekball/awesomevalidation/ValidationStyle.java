// Stand-in for AwesomeValidation's ValidationStyle (com.basgeekball:awesome-validation, not
// served): the one style the app uses. BASIC shows the message as the field's error.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
