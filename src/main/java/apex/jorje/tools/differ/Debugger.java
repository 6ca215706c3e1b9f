/*
 * Gates diagnostic output on a debugging mode: messages go to standard error only when it is ON.
 * The mode also chooses the block comparer, DiffUtilsCodeBlockDiffer when ON and
 * WideOffsetCodeBlockDiffer otherwise.
 */
package apex.jorje.tools.differ;

import java.util.List;

public class Debugger {

    private final Debugging debugging;

    public Debugger(final Debugging debugging) {
        this.debugging = debugging;
    }

    public void log(final String message) {
        if (debugging == Debugging.ON) {
            System.err.println(message);
        }
    }

    public void log(final List<String> messages) {
        if (debugging == Debugging.ON) {
            messages.forEach(System.err::println);
        }
    }

    public CodeBlockDiffer getMethodDiffer() {
        return debugging == Debugging.ON ? new DiffUtilsCodeBlockDiffer() : new WideOffsetCodeBlockDiffer();
    }

    public enum Debugging {
        ON, OFF
    }
}
