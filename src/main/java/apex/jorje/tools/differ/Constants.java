/*
 * String constants shared by the differ classes: file extensions and directory names.
 */
package apex.jorje.tools.differ;

final class Constants {
    private Constants() {
    }

    static final String APEX_EXTENSION = ".apex";

    static final String PATH = "diff/";

    static final String GOLD_FILE_PATH = "oldBytecode/";

    static final String CLASS_EXTENSION = ".class";
}
