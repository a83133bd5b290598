package dev.caltalin.presentation.mixin;

import java.util.ServiceLoader;

import net.createmod.catnip.platform.CatnipServices;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Loads Catnip's platform services through the service type's own class loader
 * instead of the default lookup of {@link ServiceLoader#load(Class)}.
 */
@Mixin(value = CatnipServices.class, remap = false)
public abstract class CatnipServicesMixin {
    @Redirect(
        method = "load",
        at = @At(value = "INVOKE", target = "Ljava/util/ServiceLoader;load(Ljava/lang/Class;)Ljava/util/ServiceLoader;")
    )
    private static <T> ServiceLoader<T> nexusPlatformServices(Class<T> service) {
        return ServiceLoader.load(service, service.getClassLoader());
    }
}
