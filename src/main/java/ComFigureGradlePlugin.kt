/*
 * Applies to a build's settings by constructing Com_figure_gradle_settings_gradle, passing those
 * settings as both arguments.
 */
import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings

class ComFigureGradlePlugin : Plugin<Settings> {
    override fun apply(target: Settings) {
        Com_figure_gradle_settings_gradle(target, target)
    }
}
