/*
 * Tags profiled operations by kind and emits code that reports them. Unless the constant is NONE,
 * emit pushes the descriptor, then the constant's name, then emits a call to
 * SystemMethods.setProfilingInfo, so that call sees them in that order. The method-call overload
 * derives the descriptor from the resolved method.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import java.util.stream.Collectors;

public enum ProfilingType {
    METHOD,
    SOQL,
    SOSL,
    DML,
    NONE;

    public void emit(Emitter emitter, MethodCallExpression methodCall) {
        emit(emitter, methodCall.getLoc(), getProfilingName(methodCall));
    }

    public void emit(Emitter emitter, Location loc, String descriptor) {
        if (this == NONE) {
            return;
        }

        emitter.push(loc, descriptor);
        emitter.push(loc, name());
        emitter.emit(loc, SystemMethods.setProfilingInfo());
    }

    private String getProfilingName(MethodCallExpression methodCall) {
        MethodInfo method = methodCall.getMethod();
        // Example: a defining type with bytecode name foo/Bar, method baz and arguments typed
        // Integer and String gives foo.Bar.baz(Integer, String); with no arguments, joining still
        // adds the parentheses, giving foo.Bar.baz().
        return method.getDefiningType().getBytecodeName().replace('/', '.')
                + "." + method.getName()
                + methodCall.getInputParameters().stream()
                .map(input -> input.getType().getApexName())
                .collect(Collectors.joining(", ", "(", ")"));
    }
}
