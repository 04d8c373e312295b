package config;

public class ValidationUtils {

    /**
     * True when the value holds at least one character.
     */
    public static boolean checkDataInput(String data) {
        return data != null && data.length() > 0;
    }
}
