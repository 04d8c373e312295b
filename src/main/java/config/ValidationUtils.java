package config;

import android.content.Context;
import android.widget.EditText;

import vn.velmeza.agrivinhlong3.R;

/**
 * Checks of what a form holds; a rejected field shows its error.
 */
public class ValidationUtils {
    private final Context context;

    public ValidationUtils(Context context) {
        this.context = context;
    }

    /**
     * True when the value holds at least one character.
     */
    public static boolean checkDataInput(String data) {
        return data != null && data.length() > 0;
    }

    /**
     * True when the value is there and holds more than blanks.
     */
    public static boolean checkDataOnject(Object data) {
        return data != null && data.toString().trim().length() > 0;
    }

    /**
     * Name and phone are required, the password too unless an existing member is edited; the
     * area may be left empty.
     */
    public boolean isSignUpDataValid(EditText nameEditText, EditText passEditText, EditText phoneEditText,
                                     EditText areaEditText, String name, String pass, String phone,
                                     String area, boolean isUpdate) {
        boolean valid = isRequired(nameEditText, name, R.string.error_name);
        valid &= isRequired(phoneEditText, phone, R.string.error_phone);
        if (!isUpdate) {
            valid &= isRequired(passEditText, pass, R.string.error_password);
        }
        return valid & isArea(areaEditText, area);
    }

    /**
     * A member's own profile: name and phone are required, the area may be left empty.
     */
    public boolean isUpdateDataValid(EditText nameEditText, EditText phoneEditText, EditText areaEditText,
                                     String name, String phone, String area) {
        boolean valid = isRequired(nameEditText, name, R.string.error_name);
        valid &= isRequired(phoneEditText, phone, R.string.error_phone);
        return valid & isArea(areaEditText, area);
    }

    private boolean isRequired(EditText editText, String value, int error) {
        if (checkDataInput(value == null ? null : value.trim())) {
            return true;
        }
        editText.setError(context.getString(error));
        return false;
    }

    private boolean isArea(EditText editText, String area) {
        if (!checkDataInput(area) || isNumeric(area)) {
            return true;
        }
        editText.setError(context.getString(R.string.error_area));
        return false;
    }

    /**
     * True for a whole or decimal number.
     */
    public static boolean isNumeric(String data) {
        return data != null && data.trim().matches("-?\\d+(\\.\\d+)?");
    }
}
