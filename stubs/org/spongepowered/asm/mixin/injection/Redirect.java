// Stand-in for Mixin 0.8 org.spongepowered.asm.mixin.injection.Redirect: only the members this project calls.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Redirect {
    String[] method() default {};

    At at();
}
