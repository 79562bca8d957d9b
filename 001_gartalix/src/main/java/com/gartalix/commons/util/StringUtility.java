package com.gartalix.commons.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtility {
    /**
     * A function call: a name, then its arguments in parentheses, e.g. "now()",
     * "nextval('a_seq'::regclass)" or "count(fid)".
     */
    private static final Pattern FUNCTION = Pattern.compile("^\\s*([A-Za-z_][\\w.]*)\\s*\\((.*)\\)\\s*$", Pattern.DOTALL);

    public static boolean isFunction(String text) {
        return text != null && FUNCTION.matcher(text).matches();
    }

    /**
     * Splits a function call into {name, arguments}: "st_buffer(shape,10)" gives
     * ["st_buffer", "shape,10"], "now()" gives ["now", null]. Text that is no function call gives
     * null.
     */
    public static String[] getFunctionInfo(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = FUNCTION.matcher(text);
        if (!matcher.matches()) {
            return null;
        }
        String arguments = matcher.group(2).trim();
        return new String[]{matcher.group(1), arguments.isEmpty() ? null : arguments};
    }
}
