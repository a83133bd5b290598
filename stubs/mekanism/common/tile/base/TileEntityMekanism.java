// Stand-in for Mekanism 10.7.19 mekanism.common.tile.base.TileEntityMekanism: only the members this project calls.
package mekanism.common.tile.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import mekanism.api.Upgrade;
import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.IChemicalTank;
import mekanism.api.chemical.IMekanismChemicalHandler;
import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.api.fluid.IMekanismFluidHandler;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.security.SecurityMode;
import mekanism.common.attachments.containers.ContainerType;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.capabilities.fluid.BasicFluidTank;
import mekanism.common.tile.component.TileComponentUpgrade;
import mekanism.common.tile.interfaces.IRedstoneControl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A Mekanism block entity: its slots, tanks and energy, its upgrades, its owner's security mode and its redstone control. */
public abstract class TileEntityMekanism extends CapabilityTileEntity implements IMekanismChemicalHandler, IMekanismFluidHandler, IRedstoneControl {
    protected final List<IInventorySlot> slots = new ArrayList<>();
    protected final List<IChemicalTank> chemicalTanks = new ArrayList<>();
    protected final List<IExtendedFluidTank> fluidTanks = new ArrayList<>();
    protected final List<MachineEnergyContainer<?>> energyContainers = new ArrayList<>();
    private final TileComponentUpgrade component;
    private SecurityMode securityMode = SecurityMode.PUBLIC;
    private RedstoneControl controlType = RedstoneControl.DISABLED;

    protected TileEntityMekanism(BlockEntityType<?> type, BlockPos pos, BlockState state, Set<Upgrade> upgrades) {
        super(type, pos, state);
        this.component = new TileComponentUpgrade(upgrades);
    }

    protected <S extends IInventorySlot> S slot(S slot) {
        slots.add(slot);
        return slot;
    }

    protected IChemicalTank chemicalTank(long capacity) {
        IChemicalTank tank = new BasicChemicalTank(capacity, chemical -> true, this::setChanged);
        chemicalTanks.add(tank);
        return tank;
    }

    protected IExtendedFluidTank fluidTank(int capacity) {
        IExtendedFluidTank tank = new BasicFluidTank(capacity, this::setChanged);
        fluidTanks.add(tank);
        return tank;
    }

    /**
     * The side is ignored here, so every side sees all slots; Mekanism's side configuration can
     * give a side fewer slots or none.
     */
    public List<IInventorySlot> getInventorySlots(Direction side) {
        return slots;
    }

    @Override
    public List<IChemicalTank> getChemicalTanks(Direction side) {
        return chemicalTanks;
    }

    @Override
    public List<IExtendedFluidTank> getFluidTanks(Direction side) {
        return fluidTanks;
    }

    public List<MachineEnergyContainer<?>> getEnergyContainers(Direction side) {
        return energyContainers;
    }

    public boolean persists(ContainerType type) {
        return switch (type) {
            case ITEM -> !slots.isEmpty();
            case FLUID -> !fluidTanks.isEmpty();
            case CHEMICAL -> !chemicalTanks.isEmpty();
            case ENERGY -> !energyContainers.isEmpty();
            case HEAT -> false;
        };
    }

    public TileComponentUpgrade getComponent() {
        return component;
    }

    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    public void setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    @Override
    public RedstoneControl getControlType() {
        return controlType;
    }

    @Override
    public void setControlType(RedstoneControl type) {
        this.controlType = type;
    }

    @Override
    public boolean supportsMode(RedstoneControl mode) {
        return true;
    }

    /** Whether redstone control lets the machine run now. */
    public boolean canFunction() {
        boolean powered = getLevel() != null && getLevel().hasNeighborSignal(getBlockPos());
        return switch (controlType) {
            case DISABLED -> true;
            case HIGH -> powered;
            case LOW -> !powered;
            // PULSE never lets the machine run here; in Mekanism it runs for the tick on which a
            // redstone signal turns on.
            case PULSE -> false;
        };
    }

    /** One server tick of the machine's work. */
    public void tickServer() {
    }
}
