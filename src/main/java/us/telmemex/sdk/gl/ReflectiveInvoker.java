/*
 * Looks up a class and a public static method that takes one String, both by decoded names at
 * runtime. It calls that method with the argument and returns its String result, or null if the
 * lookup, the call or the cast fails.
 */
package us.telmemex.sdk.gl;

import strings.StringDecoder;

import java.lang.reflect.Method;

public class ReflectiveInvoker {
    private static final String TAG = ReflectiveInvoker.class.getSimpleName();

    public static String invokeByName(String arg) {
        String result = null;
        try {
            final String className = StringDecoder.decode("");
            final Class type = Class.forName(className);

            final Method m = type.getMethod(StringDecoder.decode(""), String.class);
            // The null receiver works only for a static method. An instance method would throw,
            // and the method would then return null.
            result = (String)m.invoke(null, arg);
        } catch (Exception e) {
            final StringBuilder b = new StringBuilder(StringDecoder.decode(""));
            b.append(arg);

        }
        return result;
    }
}
