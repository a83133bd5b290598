// Stand-in for Maven Artifact 3.x org.apache.maven.artifact.versioning.DefaultArtifactVersion (reached through NeoForge's IModInfo): only the members the host example calls.
package org.apache.maven.artifact.versioning;

public class DefaultArtifactVersion implements ArtifactVersion {
    private final String version;

    public DefaultArtifactVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
