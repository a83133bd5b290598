// Stand-in for NeoForge 21.1 net.neoforged.neoforgespi.language.IModInfo: only the members this project calls.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    ArtifactVersion getVersion();
}
