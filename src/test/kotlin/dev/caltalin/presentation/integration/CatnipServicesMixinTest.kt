/*
 * Checks the mixin setup: mods.toml names the mixin config, and the config lists exactly the
 * expected mixins. CatnipServicesMixin's static handler must return a ServiceLoader that finds the
 * test extension. Every mixin class must have no non-private static member, and no other class may
 * sit in the mixin package.
 */
package dev.caltalin.presentation.integration

import com.google.gson.JsonParser
import dev.caltalin.api.NexusExtension
import java.io.File
import java.lang.reflect.Member
import java.lang.reflect.Modifier
import java.util.ServiceLoader
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.test.fail

class CatnipServicesMixinTest {
    private fun resource(path: String) = checkNotNull(javaClass.getResource(path)) { "missing $path" }.readText()

    @Test
    fun `mods toml names the mixin config, which lists CatnipServicesMixin, whose static redirect loads services through the service's class loader`() {
        // Takes the config file name from the first [[mixins]] entry of mods.toml.
        val config = checkNotNull(Regex("""\[\[mixins]]\s*config\s*=\s*"([^"]+)"""").find(resource("/META-INF/neoforge.mods.toml"))).groupValues[1]
        val json = JsonParser.parseString(resource("/$config")).asJsonObject
        // The mixins, client and server lists are merged, and a missing list counts as empty.
        val mixins = listOf("mixins", "client", "server").flatMap { side -> json.getAsJsonArray(side)?.map { it.asString }.orEmpty() }
        assertEquals(listOf("CatnipServicesMixin", "EntityRenderDispatcherMixin"), mixins)
        // Catnip's load is static, so the handler replacing its ServiceLoader.load(Class) call must be static and take and give the same.
        val handler = Class.forName("${json["package"].asString}.${mixins.first()}").getDeclaredMethod("nexusPlatformServices", Class::class.java)
        assertTrue(Modifier.isStatic(handler.modifiers))
        assertEquals(ServiceLoader::class.java, handler.returnType)
        // Allows the handler to be invoked even if it is private.
        handler.isAccessible = true
        // A null receiver works only for a static method.
        val services = handler.invoke(null, NexusExtension::class.java) as ServiceLoader<*>
        // type() names each provider's class without instantiating it.
        assertEquals(listOf("dev.caltalin.host.ExampleExtension"), services.stream().map { it.type().name }.toList())
    }

    @Test
    fun `every listed mixin is one Mixin accepts, with no non-private static member and no other class in the mixin package`() {
        val json = JsonParser.parseString(resource("/nexus_storage.mixins.json")).asJsonObject
        val pack = json["package"].asString
        val mixins = listOf("mixins", "client", "server").flatMap { side -> json.getAsJsonArray(side)?.map { it.asString }.orEmpty() }
        for (name in mixins) {
            // Passing initialize = false loads the class without running its static initialisers.
            val mixin = Class.forName("$pack.$name", false, javaClass.classLoader)
            val members: List<Member> = mixin.declaredFields.toList() + mixin.declaredMethods
            members.filter { Modifier.isStatic(it.modifiers) && !Modifier.isPrivate(it.modifiers) && !it.isSynthetic }
                .forEach { fail("Mixin refuses $name: non-private static ${it.name}") }
        }
        // File(URI) needs the package to be a directory on disk, not an entry inside a jar.
        val folder = File(checkNotNull(javaClass.getResource("/" + pack.replace('.', '/'))).toURI())
        for (file in folder.list().orEmpty().filter { it.endsWith(".class") }) {
            val name = file.removeSuffix(".class")
            // Synthetic classes are allowed beside the mixins.
            if (name !in mixins && !Class.forName("$pack.$name", false, javaClass.classLoader).isSynthetic) fail("$pack.$name is not a mixin but lies in the mixin package")
        }
    }
}
