/*
 * Creates one version catalog for each entry of the script's automatedCatalogs, importing it by
 * group:artifact:version under the entry's name. A catalog with its own version uses that version.
 * Otherwise it falls back to figureSettingsPluginVersion. If both are null, the catalog is skipped
 * with a warning that names the build's root folder.
 */
import com.figure.gradle.bootstrap.log
import org.gradle.api.Action
import org.gradle.api.initialization.Settings
import org.gradle.api.initialization.resolve.MutableVersionCatalogContainer

class VersionCatalogsAction(
    private val script: Com_figure_gradle_settings_gradle,
    private val settings: Settings,
) : Action<MutableVersionCatalogContainer> {
    override fun execute(catalogs: MutableVersionCatalogContainer) {
        script.automatedCatalogs.forEach { (name, catalog) ->
            val version = catalog.version ?: script.figureSettingsPluginVersion
            if (version == null) {
                log.warn("Skipping catalog $name of ${settings.rootDir}: no version")
            } else {
                // For example, group com.acme, artifact acme-catalog and the fallback version 3
                // import com.acme:acme-catalog:3.
                catalogs.create(name) { from("${catalog.group}:${catalog.artifact}:$version") }
            }
        }
    }
}
