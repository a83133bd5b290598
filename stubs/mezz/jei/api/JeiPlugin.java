// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.JeiPlugin: only the members this project calls.
package mezz.jei.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the class JEI finds in a mod's scan data and constructs as its plugin. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JeiPlugin {
}
