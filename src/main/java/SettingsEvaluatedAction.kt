/*
 * Sets the develocity project id to the root project's name; getByType throws if no develocity
 * extension is registered.
 */
import com.gradle.develocity.agent.gradle.DevelocityConfiguration
import org.gradle.api.Action
import org.gradle.api.initialization.Settings

object SettingsEvaluatedAction : Action<Settings> {
    override fun execute(settings: Settings) {
        settings.extensions.getByType(DevelocityConfiguration::class.java).projectId.set(settings.rootProject.name)
    }
}
