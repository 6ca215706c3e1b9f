/*
 * Base for per-member comparers of old and new bytecode lines: subclasses hold the accumulated
 * diff text, and this class holds the two file paths that head a file's report.
 */
package apex.jorje.tools.differ;

import java.nio.file.Path;
import java.util.List;

public abstract class CodeBlockDiffer {
    private Path oldFilePath;
    private Path newFilePath;

    /**
     * Returns true when the two blocks match; BytecodeDiffer marks the file failed on false.
     */
    abstract boolean diffBlock(String methodName, List<String> oldBlock, List<String> newBlock);
    abstract String getDiffs();
    abstract void addDiff(String diff);

    void setOldPath(Path oldFilePath) {
        this.oldFilePath = oldFilePath;
    }

    public void setNewPath(Path newFilePath) {
        this.newFilePath = newFilePath;
    }

    String getFilePaths() {
        return String.format("\nOld: %s\nNew: %s\ndo not match: \n",  oldFilePath, newFilePath);
    }
}
