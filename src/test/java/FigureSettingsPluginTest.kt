/*
 * Tests the settings plugin by writing a settings.gradle.kts into a temporary build folder,
 * evaluating it with evaluateSettings, and inspecting the resulting settings. The first test
 * covers a bare build: feature flag, repositories and their mode, no included builds or catalogs,
 * and develocity values. The second adds a catalog file and a build-logic folder. It checks the
 * included builds, which catalogs are imported at which versions, and how the nested build-logic
 * build reads its parent's catalogs.
 */
import com.gradle.develocity.agent.gradle.DevelocityConfiguration
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.internal.FeaturePreviews.Feature.TYPESAFE_PROJECT_ACCESSORS
import org.gradle.api.internal.SettingsInternal
import org.gradle.api.internal.catalog.DefaultVersionCatalogBuilder
import org.gradle.internal.buildoption.FeatureFlags
import org.gradle.plugin.management.internal.PluginManagementSpecInternal
import org.junit.jupiter.api.io.TempDir

class FigureSettingsPluginTest {
    @TempDir
    lateinit var dir: File

    /**
     * Writes plugin as the folder's settings.gradle.kts before evaluation; by default the file is
     * empty.
     */
    private fun evaluate(build: String, plugin: String = "") = dir.resolve(build).let {
        File(it.apply { mkdirs() }, "settings.gradle.kts").writeText(plugin)
        evaluateSettings(it) as SettingsInternal
    }

    /**
     * One builder for each catalog the settings created.
     */
    private fun catalogs(settings: SettingsInternal) = settings.dependencyResolutionManagement.dependenciesModelBuilders

    @Test
    fun `sets up a build without build-logic or catalogs`() {
        val settings = evaluate("build")
        val management = settings.dependencyResolutionManagement
        // The plugin is expected to turn on type-safe project accessors.
        assertEquals(true, settings.gradle.services.get(FeatureFlags::class.java).isEnabled(TYPESAFE_PROJECT_ACCESSORS))
        val repositories = (settings.pluginManagement.repositories + management.repositories).map { it as MavenArtifactRepository }
        // Plugin repositories come first, then dependency repositories. An empty entry is a URL
        // ending exactly in /repository/, because substringAfter returns the whole string when the
        // delimiter is missing.
        assertEquals(listOf("", "mirror", "internal", "", "mirror", "internal", "maven-releases"), repositories.map { it.url.toString().substringAfter("/repository/") })
        // Only the last repository's credentials are checked; both values are null when the
        // variables are unset.
        assertEquals(listOf(System.getenv("NEXUS_USER"), System.getenv("NEXUS_PASS")), repositories.last().credentials.run { listOf(username, password) })
        assertEquals("PREFER_SETTINGS", management.repositoriesMode.get().name)
        // With no build-logic folder and no catalog file, both lists must be empty.
        assertEquals(listOf(), settings.includedBuilds + catalogs(settings))
        val develocity = settings.extensions.getByType(DevelocityConfiguration::class.java).run {
            listOf(server.get(), projectId.get(), buildScan.uploadInBackground.get())
        }
        // The project id is the folder name build, and uploads run in the background only when CI
        // is unset.
        assertEquals(listOf("https://develocity.acme.example", "build", System.getenv("CI") == null), develocity)
    }

    @Test
    fun `includes build-logic and imports each catalog, the versionless one at the plugin version`() {
        // Of the four libraries, three are catalogs: one versioned 1, one referencing
        // versions.acme, which is 2, and one with no version.
        dir.resolve("build/gradle").apply { mkdirs() }.resolve("libs.versions.toml").writeText(
            """
            versions.acme = "2"
            [libraries]
            acme-catalog = "com.acme:acme-catalog:1"
            acme-tools-catalog = { module = "com.acme:acme-catalog", version.ref = "acme" }
            acme_platform-catalog = { module = "com.acme:acme-catalog" }
            guava = "com.google:guava:33"
            """.trimIndent(),
        )
        val buildLogic = dir.resolve("build/build-logic").apply { mkdirs() }.canonicalFile
        // Uses the .version(...) form with a trailing comment, which figureSettingsPluginRegex
        // accepts. Its 3 is expected to become the versionless catalog's version.
        val settings = evaluate("build", """    id("com.figure.gradle").version("3") // released with it""")
        val builds = (settings.pluginManagement as PluginManagementSpecInternal).includedBuilds + settings.includedBuilds
        // build-logic is expected three times across the plugin-management and settings included
        // builds.
        assertEquals(List(3) { buildLogic }, builds.map { it.rootDir.canonicalFile })
        val imports = catalogs(settings).associate {
            // Building each catalog fails to resolve it, so the first line of the cause's message
            // shows which coordinates were tried; it is null if the build succeeded.
            it.name to runCatching { (it as DefaultVersionCatalogBuilder).build() }.exceptionOrNull()?.cause?.message?.lines()?.first()
        }
        val notation = "Could not resolve com.acme:acme-catalog:"
        // The version for each name comes from the library itself, its versions reference, or the
        // plugin line.
        assertEquals(mapOf("acme" to notation + "1.", "acmeTools" to notation + "2.", "acmePlatform" to notation + "3."), imports)
        // build-logic reads its parent's file; without the plugin's version the versionless catalog is skipped
        val names = { plugin: String -> catalogs(evaluate("build/build-logic", plugin)).map { it.name }.toSet() }
        // The space-separated version form also yields all three names.
        assertEquals(imports.keys, names("""id("com.figure.gradle") version "3""""))
        // Neither a bare id nor the longer id com.figure.gradle.other supplies a version, so the
        // union of both runs holds only the two versioned names.
        assertEquals(setOf("acme", "acmeTools"), names("""id("com.figure.gradle")""") + names("""id("com.figure.gradle.other") version "3""""))
    }
}
