package apex.jorje.semantic.common.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The working folder that tools write generated files into and read stored files from: the
 * folder diff of the current working directory of the process.
 */
public final class FileUtil {
    /**
     * Resolved once, when the class loads, against the working directory of that moment.
     */
    private static final FileUtil INSTANCE = new FileUtil(Paths.get("diff").toAbsolutePath());

    private final Path dir;

    private FileUtil(final Path dir) {
        this.dir = dir;
    }

    public static FileUtil get() {
        return INSTANCE;
    }

    public Path resolve(final String name) {
        // A relative name may include subfolders or "..". An absolute name replaces dir entirely.
        return dir.resolve(name);
    }

    /** Deletes the named file of the folder, if it exists. */
    public void deleteFile(final String name) {
        try {
            Files.deleteIfExists(resolve(name));
        } catch (final IOException e) {
            // Wrapped so that callers need not handle a checked exception. A missing file is not
            // an error.
            throw new UncheckedIOException(e);
        }
    }
}
