package com.lb.library;

/**
 * Turns exceptions into short log text.
 */
public class ExceptionUtil {

    /**
     * One line: the exception's class and message, then the place it was thrown, e.g.
     * "IllegalStateException: not prepared at Player.seek(Player.java:42)". Null gives "null".
     */
    public static String describe(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder(throwable.getClass().getSimpleName());
        String message = throwable.getMessage();
        if (message != null) {
            text.append(": ").append(message.replace('\n', ' '));
        }
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace != null && trace.length > 0) {
            StackTraceElement top = trace[0];
            String className = top.getClassName();
            text.append(" at ").append(className.substring(className.lastIndexOf('.') + 1))
                    .append('.').append(top.getMethodName())
                    .append('(').append(top.getFileName()).append(':').append(top.getLineNumber()).append(')');
        }
        return text.toString();
    }
}
