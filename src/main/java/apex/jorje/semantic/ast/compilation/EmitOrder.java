/*
 * Orders methods for emission: constructors first, property accessors last, and everything else by
 * name. The single instance is obtained through get().
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import java.util.Comparator;

/**
 * Class that specifies how methods should be emitted into a class.
 */
public final class EmitOrder implements Comparator<Method> {
    private static final EmitOrder INSTANCE = new EmitOrder();

    private EmitOrder() {
    }

    public static EmitOrder get() {
        return INSTANCE;
    }

    @Override
    public int compare(Method leftMethod, Method rightMethod) {

        MethodInfo left = leftMethod.getMethodInfo();
        MethodInfo right = rightMethod.getMethodInfo();

        // constructor first
        if (left.isConstructor() && !right.isConstructor()) {
            return -1;
        } else if (!left.isConstructor() && right.isConstructor()) {
            return 1;
        } else if (left.isConstructor() && right.isConstructor()) {
            return 0;
        }

        // property last
        if (left.isPropertyAccessor() && !right.isPropertyAccessor()) {
            return 1;
        } else if (!left.isPropertyAccessor() && right.isPropertyAccessor()) {
            return -1;
        } else if (left.isPropertyAccessor() && right.isPropertyAccessor()) {
            return 0;
        }

        return left.getName().compareTo(right.getName());
    }
}
