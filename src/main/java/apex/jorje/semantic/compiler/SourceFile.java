/*
 * Holds one unit of source text together with the settings a compile of it needs. These are the
 * language version, namespace, trust and file-based flags, a size limit, a known name, a package
 * id, an old-version provider and three package-version maps. Instances are immutable and are made
 * only through the nested Builder: its constructor sets the defaults, and build() hands the
 * builder to the private constructor, which copies each field. copy() starts a new Builder seeded
 * from an existing file, so callers can change a few settings and build a variant. The class also
 * serves as the SourceInfo view of these values.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.services.Version;

import java.util.Collections;
import java.util.Map;

public class SourceFile implements SourceInfo {

    /**
     * The raw source text, which toString returns as well; it defaults to the empty string.
     */
    private final String body;
    private final Version version;
    private final Namespace namespace;
    private final boolean isTrusted;
    private final boolean isFileBased;

    private final String allPackageId;
    /**
     * Defaults to Integer.MAX_VALUE, so it is effectively unbounded unless setSizeLimit or setSeed
     * supplies another value.
     */
    private final int sizeLimit;
    private final String knownName;

    /**
     * Left null unless setOldVersionProvider is called; the builder gives it no default and
     * setSeed does not carry it over.
     */
    private final OldVersionProvider oldVersionProvider;
    /**
     * The three maps default to Collections.emptyMap() in the builder and are not carried over by
     * setSeed, so copy() resets them.
     */
    private final Map<Namespace, StructuredVersion> referencedPackageVersions;
    private final Map<Position, StructuredVersionRange> exportedPackageVersions;
    private final Map<Position, Map<String, StructuredVersion>> interfacePackageVersions;

    /**
     * Reads every builder field once, so later builder changes do not affect this instance, though
     * each map is the same reference the builder held.
     */
    private SourceFile(final Builder builder) {
        this.body = builder.body;
        this.version = builder.version;
        this.namespace = builder.namespace;
        this.isTrusted = builder.isTrusted;
        this.isFileBased = builder.isFileBased;
        this.allPackageId = builder.allPackageId;
        this.sizeLimit = builder.sizeLimit;
        this.knownName = builder.knownName;
        this.referencedPackageVersions = builder.referencedPackageVersions;
        this.exportedPackageVersions = builder.exportedPackageVersions;
        this.interfacePackageVersions = builder.interfacePackageVersions;
        this.oldVersionProvider = builder.oldVersionProvider;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBody() {
        return body;
    }

    public Version getVersion() {
        return version;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public boolean isFileBased() {
        return isFileBased;
    }

    public OldVersionProvider getVersionProvider() {
        return oldVersionProvider;
    }

    @Override
    public Map<Namespace, StructuredVersion> getReferencedPackageVersions() {
        return referencedPackageVersions;
    }

    @Override
    public Map<Position, StructuredVersionRange> getExportedPackageVersions() {
        return exportedPackageVersions;
    }

    @Override
    public Map<Position, Map<String, StructuredVersion>> getInterfacePackageVersions() {
        return interfacePackageVersions;
    }

    public String getAllPackageId() {
        return allPackageId;
    }

    @Override
    public String toString() {
        return body;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public String getKnownName() {
        return knownName;
    }

    /**
     * Only the scalar settings survive: setSeed copies body, version, namespace, flags, size
     * limit, known name and package id, while the maps and old-version provider start at builder
     * defaults. Example: copying a file that has a referenced-package map and rebuilding without
     * setting it again yields an empty map.
     */
    public Builder copy() {
        return new Builder().setSeed(this);
    }

    public static class Builder {

        private String body;
        private Version version;
        private Namespace namespace;
        private boolean isTrusted;
        private boolean isFileBased;
        private int sizeLimit;

        private String allPackageId;
        private String knownName;

        private OldVersionProvider oldVersionProvider;
        private Map<Namespace, StructuredVersion> referencedPackageVersions;
        private Map<Position, StructuredVersionRange> exportedPackageVersions;
        private Map<Position, Map<String, StructuredVersion>> interfacePackageVersions;

        /**
         * Every field gets a default here except oldVersionProvider, which stays null until its
         * setter runs.
         */
        private Builder() {
            this.version = Version.CURRENT;
            this.namespace = Namespaces.EMPTY;
            this.isTrusted = false;
            this.isFileBased = false;
            this.allPackageId = null;
            this.body = "";
            this.sizeLimit = Integer.MAX_VALUE;
            this.knownName = "";
            this.referencedPackageVersions = Collections.emptyMap();
            this.exportedPackageVersions = Collections.emptyMap();
            this.interfacePackageVersions = Collections.emptyMap();
        }

        public SourceFile build() {
            // The condition reduces to "file based implies trusted": fileBased=true with
            // trusted=false fails, and every other pairing passes. It runs only when assertions
            // are enabled; otherwise an inconsistent pair is built without complaint.
            assert (isFileBased == isTrusted || !isFileBased) : "source cannot be file based and not trusted";
            return new SourceFile(this);
        }

        /**
         * Overwrites the builder's values for the copied fields, so calling it after other setters
         * discards them; call setters after it to override.
         */
        public Builder setSeed(final SourceFile sourceFile) {
            this.allPackageId = sourceFile.allPackageId;
            this.isTrusted = sourceFile.isTrusted;
            this.isFileBased = sourceFile.isFileBased;
            this.namespace = sourceFile.namespace;
            this.body = sourceFile.body;
            this.version = sourceFile.version;
            this.sizeLimit = sourceFile.sizeLimit;
            this.knownName = sourceFile.knownName;
            return this;
        }

        public Builder setBody(final String body) {
            this.body = body;
            return this;
        }

        public Builder setVersion(final Version version) {
            this.version = version;
            return this;
        }

        public Builder setReferencedPackageVersions(
                final Map<Namespace, StructuredVersion> referencedPackageVersions) {
            this.referencedPackageVersions = MoreIterables.toEmpty(referencedPackageVersions);
            return this;
        }

        public Builder setExportedPackageVersions(
                final Map<Position, StructuredVersionRange> exportedPackageVersions) {
            this.exportedPackageVersions = MoreIterables.toEmpty(exportedPackageVersions);
            return this;
        }

        public Builder setInterfacePackageVersions(
                final Map<Position, Map<String, StructuredVersion>> interfacePackageVersions) {
            this.interfacePackageVersions = MoreIterables.toEmpty(interfacePackageVersions);
            return this;
        }

        public Builder setNamespace(final Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setTrusted(final boolean trusted) {
            this.isTrusted = trusted;
            return this;
        }

        public Builder setFileBased(final boolean fileBased) {
            this.isFileBased = fileBased;
            return this;
        }

        public Builder setAllPackageId(final String id) {
            this.allPackageId = id;
            return this;
        }

        public Builder setSizeLimit(final int sizeLimit) {
            this.sizeLimit = sizeLimit;
            return this;
        }

        public Builder setKnownName(final String knownName) {
            this.knownName = knownName;
            return this;
        }

        @SfdcCalled
        public Builder setOldVersionProvider(final OldVersionProvider oldVersionProvider) {
            this.oldVersionProvider = oldVersionProvider;
            return this;
        }
    }
}
