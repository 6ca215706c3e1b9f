/*
 * Unwraps a ReifiedMethodInfo to the method it was built from; any other MethodInfo is returned as
 * is.
 */
package apex.jorje.semantic.symbol.member.method;

/**
 * Util class to unwrap reified methods.
 */
public final class MethodUtil {
    private MethodUtil() {
    }

    public static MethodInfo getUnreifiedMethod(MethodInfo methodInfo) {
        return methodInfo instanceof ReifiedMethodInfo
                ? ((ReifiedMethodInfo) methodInfo).getUnreifiedMethod()
                : methodInfo;
    }

    public static boolean isReifiedMethod(MethodInfo methodInfo) {
        return methodInfo instanceof ReifiedMethodInfo;
    }
}
