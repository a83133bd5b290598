// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.model.data.ModelData: only the members this project calls.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();
}
