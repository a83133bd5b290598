package dev.caltalin.infrastructure.tank

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction

class NexusTankFluids(private val tank: NexusTankBlockEntity) : IFluidHandler {
    private fun codec() = FluidResourceCodec(checkNotNull(tank.level).registryAccess())
    override fun getTanks() = 1
    override fun getTankCapacity(index: Int) = if (index == 0) TankKind.CAPACITY.toInt() else 0
    override fun getFluidInTank(index: Int): FluidStack {
        val stored = tank.stored
        val fluid = if (index == 0 && tank.kind == TankKind.FLUID) stored else null
        return fluid?.let { codec().stack(it.key, it.amount.toInt()) } ?: FluidStack.EMPTY
    }
    override fun isFluidValid(index: Int, stack: FluidStack) =
        index == 0 && tank.kind == TankKind.FLUID && !stack.isEmpty && codec().transferable(codec().key(stack))

    override fun fill(stack: FluidStack, action: FluidAction): Int = if (!isFluidValid(0, stack)) 0 else
        tank.insert(ResourceStack(codec().key(stack), stack.amount.toLong()), action.simulate()).toInt()

    override fun drain(stack: FluidStack, action: FluidAction): FluidStack {
        if (!isFluidValid(0, stack)) return FluidStack.EMPTY
        val key = codec().key(stack)
        val drained = tank.extract(ResourceStack(key, stack.amount.toLong()), action.simulate()).toInt()
        return if (drained == 0) FluidStack.EMPTY else codec().stack(key, drained)
    }

    override fun drain(amount: Int, action: FluidAction): FluidStack {
        val stored = tank.stored
        val fluid = if (stored?.key?.type == ResourceTypeId.FLUID && amount > 0) stored else null
        return fluid?.let { drain(codec().stack(it.key, minOf(it.amount, amount.toLong()).toInt()), action) } ?: FluidStack.EMPTY
    }
}
