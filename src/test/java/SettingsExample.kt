// Does Gradle's part for a build folder, with Gradle's own classes.
import java.io.File
import java.lang.reflect.Proxy
import org.gradle.api.initialization.Settings
import org.gradle.api.internal.GradleInternal
import org.gradle.api.internal.initialization.ScriptHandlerFactory
import org.gradle.api.internal.properties.GradleProperties
import org.gradle.groovy.scripts.TextResourceScriptSource
import org.gradle.initialization.SettingsFactory
import org.gradle.internal.build.BuildIncluder
import org.gradle.internal.instantiation.InstantiatorFactory
import org.gradle.internal.management.DefaultDependencyResolutionManagement
import org.gradle.internal.management.DependencyResolutionManagementInternal
import org.gradle.internal.resource.StringTextResource
import org.gradle.internal.service.DefaultServiceRegistry
import org.gradle.testfixtures.ProjectBuilder

/**
 * Builds a Settings object for dir from a ProjectBuilder's Gradle instance, applies
 * com.figure.gradle, then broadcasts settingsEvaluated. The returned settings have passed through
 * both steps.
 */
fun evaluateSettings(dir: File): Settings {
    val gradle = ProjectBuilder.builder().withProjectDir(dir).build().gradle as GradleInternal
    val instantiators = gradle.services.get(InstantiatorFactory::class.java)
    // A child registry over Gradle's services, so the two entries added below are found by
    // SettingsFactory alongside the parent's services.
    val services = DefaultServiceRegistry(gradle.services)
    // Created through the decorating instantiator, which resolves its constructor arguments from
    // Gradle's services.
    val management = instantiators.decorateLenient(gradle.services).newInstance(DefaultDependencyResolutionManagement::class.java)
    services.add(DependencyResolutionManagementInternal::class.java, management)
    // Every call on this BuildIncluder returns null.
    val includer = Proxy.newProxyInstance(BuildIncluder::class.java.classLoader, arrayOf(BuildIncluder::class.java)) { _, _, _ -> null }
    services.add(BuildIncluder::class.java, includer as BuildIncluder)
    // Gives the settings an empty script source named settings.
    val script = TextResourceScriptSource(StringTextResource("settings", ""))
    val settings = SettingsFactory(instantiators.decorateLenient(services), services, gradle.services.get(ScriptHandlerFactory::class.java))
        .createSettings(gradle, dir, script, gradle.services.get(GradleProperties::class.java), gradle.startParameter, gradle.classLoaderScope)
        .settings
    // Applying the plugin before the broadcast lets anything it registers for settingsEvaluated be
    // called on the next line.
    settings.pluginManager.apply("com.figure.gradle")
    gradle.buildListenerBroadcaster.settingsEvaluated(settings)
    return settings
}
