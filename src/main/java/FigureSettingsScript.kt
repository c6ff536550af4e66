/*
 * Configures a Gradle build's settings during construction: it registers plugin and dependency
 * repositories whose credentials come from environment variables, and includes a build-logic build
 * when that directory exists. It also reads a version catalog file and the settings plugin version
 * line, and derives the catalogs to automate. The three fields are assigned before this instance
 * is passed to VersionCatalogsAction. Develocity and post-evaluation setup are delegated to action
 * objects.
 */
import com.figure.gradle.bom.internal.model.Catalog
import com.figure.gradle.bootstrap.figureSettingsPluginRegex
import com.figure.gradle.bootstrap.internal.findVersionCatalogsToAutomate
import com.figure.gradle.bootstrap.log
import com.gradle.develocity.agent.gradle.DevelocityConfiguration
import java.io.File
import java.net.URI
import kotlin.script.experimental.jvm.runCompiledScript
import org.gradle.api.initialization.Settings
import org.gradle.api.initialization.resolve.RepositoriesMode
import org.gradle.kotlin.dsl.precompile.v1.PrecompiledSettingsScript

/**
 * Precompiled settings script whose whole configuration runs in init; target goes to the
 * superclass, while the configuration calls go through settings.
 */
class Com_figure_gradle_settings_gradle(
    internal val target: Settings,
    private val settings: Settings,
) : PrecompiledSettingsScript(target) {

    /**
     * Text of the first existing candidate catalog file, or null when neither exists.
     */
    val versionsTomlContent: String?
    val figureSettingsPluginVersion: String?
    val automatedCatalogs: Map<String, Catalog>

    init {
        // Enables generated type-safe project accessors for this build.
        settings.enableFeaturePreview("TYPESAFE_PROJECT_ACCESSORS")

        settings.pluginManagement {
            repositories {
                // Repositories are searched in declaration order, so locally published plugins win
                // over the remote ones.
                mavenLocal()
                maven {
                    url = URI("https://nexus.acme.example/repository/mirror")
                    credentials.apply {
                        // An unset variable makes getenv return null, leaving the credential null.
                        username = System.getenv("NEXUS_USER")
                        password = System.getenv("NEXUS_PASS")
                    }
                }
                maven {
                    url = URI("https://nexus.acme.example/repository/internal")
                    credentials.apply {
                        username = System.getenv("NEXUS_USER")
                        password = System.getenv("NEXUS_PASS")
                    }
                }
            }

            // build-logic, when present, is included both inside and outside the pluginManagement block.
            if (settings.rootDir.resolve("build-logic").exists()) {
                includeBuild("build-logic")
                log.info("Including build-logic in pluginManagement block")
            }
        }

        if (settings.rootDir.resolve("build-logic").exists()) {
            settings.includeBuild("build-logic")
            log.info("Including build-logic outside of pluginManagement block")
        }

        // Attempt to read version catalog if it's currently available
        val candidates = listOf("gradle/libs.versions.toml","../gradle/libs.versions.toml")
            .map { settings.rootDir.resolve(it) }

        // For rootDir /a/b this tries /a/b/gradle/libs.versions.toml first, then
        // /a/gradle/libs.versions.toml, so a build nested one level below a catalog owner still
        // finds it.
        versionsTomlContent = candidates.firstOrNull { it.exists() }?.readText()
        // Take the settings plugin version from the matching plugin line in settings.gradle.kts
        figureSettingsPluginVersion =
            settings.settingsDir.resolve("settings.gradle.kts").takeIf(File::exists)?.readLines()?.find { line ->
                figureSettingsPluginRegex.matches(line.trim())
            }?.substringAfter("version")?.replace(Regex("//.*"),"")?.replace(Regex("[\"()]"),"")?.trim()

        // Build any catalogs that need automating if we found our version catalog
        automatedCatalogs = versionsTomlContent?.let(::findVersionCatalogsToAutomate) ?: emptyMap()

        settings.dependencyResolutionManagement {
            // Repositories declared in projects or by project plugins are ignored in favour of the
            // ones declared here.
            repositoriesMode.set(RepositoriesMode.PREFER_SETTINGS)

            repositories {
                mavenLocal()

                // Important: order matters when resolving dependencies
                maven {
                    url = URI("https://nexus.acme.example/repository/mirror")
                    credentials.apply {
                        username = System.getenv("NEXUS_USER")
                        password = System.getenv("NEXUS_PASS")
                    }
                }
                maven {
                    url = URI("https://nexus.acme.example/repository/internal")
                    credentials.apply {
                        username = System.getenv("NEXUS_USER")
                        password = System.getenv("NEXUS_PASS")
                    }
                }
                maven {
                    // This repository serves dependency resolution only; plugin resolution above
                    // does not include it.
                    url = URI("https://nexus.acme.example/repository/maven-releases")
                    credentials.apply {
                        username = System.getenv("NEXUS_USER")
                        password = System.getenv("NEXUS_PASS")
                    }
                }
            }

            versionCatalogs(VersionCatalogsAction(this@Com_figure_gradle_settings_gradle, settings))
        }

        // Must precede the next call, because configuring the develocity extension by name fails
        // unless the plugin has registered it.
        pluginManager.apply("com.gradle.develocity")

        settings.extensions.configure<DevelocityConfiguration>("develocity", DevelocityAction(settings))

        // The action runs once Gradle finishes evaluating the settings script.
        settings.gradle.settingsEvaluated(SettingsEvaluatedAction)

    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the compiled script class through the Kotlin scripting JVM host, forwarding the
            // arguments.
            runCompiledScript(Com_figure_gradle_settings_gradle::class.java, *args)
        }
    }
}
