// Stand-in for Maven Artifact 3.x org.apache.maven.artifact.versioning.ArtifactVersion (reached through NeoForge's IModInfo): only the members this project calls.
package org.apache.maven.artifact.versioning;

public interface ArtifactVersion {
}
