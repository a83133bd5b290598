// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.machines.init.MIMachineRecipeTypes: only the members this project calls.
package aztech.modern_industrialization.machines.init;

import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import java.util.List;

/**
 * Only fourteen types are defined here. The mod defines more, such as the types of its blast
 * furnace and vacuum freezer.
 */
public final class MIMachineRecipeTypes {
    public static final MachineRecipeType ASSEMBLER = new MachineRecipeType("assembler");
    public static final MachineRecipeType CENTRIFUGE = new MachineRecipeType("centrifuge");
    public static final MachineRecipeType CHEMICAL_REACTOR = new MachineRecipeType("chemical_reactor");
    public static final MachineRecipeType COMPRESSOR = new MachineRecipeType("compressor");
    public static final MachineRecipeType CUTTING_MACHINE = new MachineRecipeType("cutting_machine");
    public static final MachineRecipeType DISTILLERY = new MachineRecipeType("distillery");
    public static final MachineRecipeType ELECTROLYZER = new MachineRecipeType("electrolyzer");
    public static final MachineRecipeType FURNACE = new MachineRecipeType("furnace");
    public static final MachineRecipeType MACERATOR = new MachineRecipeType("macerator");
    public static final MachineRecipeType MIXER = new MachineRecipeType("mixer");
    public static final MachineRecipeType PACKER = new MachineRecipeType("packer");
    public static final MachineRecipeType POLARIZER = new MachineRecipeType("polarizer");
    public static final MachineRecipeType WIREMILL = new MachineRecipeType("wiremill");
    public static final MachineRecipeType UNPACKER = new MachineRecipeType("unpacker");
    /** Every type, registered as a recipe type and serializer by the mod's entry. */
    public static final List<MachineRecipeType> ALL = List.of(ASSEMBLER, CENTRIFUGE, CHEMICAL_REACTOR, COMPRESSOR, CUTTING_MACHINE, DISTILLERY, ELECTROLYZER, FURNACE, MACERATOR, MIXER, PACKER, POLARIZER, WIREMILL, UNPACKER);

    private MIMachineRecipeTypes() {
    }
}
