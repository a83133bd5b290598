// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.model.IQuadTransformer: only the members this project calls.
package net.neoforged.neoforge.client.model;

/** The int offsets of a vertex's elements in a baked quad (the block vertex format). */
public interface IQuadTransformer {
    int STRIDE = 8;
    int POSITION = 0;
    int COLOR = 3;
    int UV0 = 4;
    int UV2 = 6;
}
