// Stand-in for EMI 1.1 (NeoForge 1.21.1) dev.emi.emi.api.EmiEntrypoint: only the members this project calls.
package dev.emi.emi.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the class EMI's NeoForge loader finds in a mod's scan data and constructs as its plugin. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EmiEntrypoint {
}
