/*
 * Points the develocity extension at a fixed server and decides from the environment whether build
 * scans upload in the background.
 */
import com.gradle.develocity.agent.gradle.DevelocityConfiguration
import org.gradle.api.Action
import org.gradle.api.initialization.Settings

class DevelocityAction(private val settings: Settings) : Action<DevelocityConfiguration> {
    override fun execute(develocity: DevelocityConfiguration) {
        develocity.server.set("https://develocity.acme.example")
        // If CI is set to any value, map turns it into false; if it is unset, the provider is
        // empty and orElse supplies true.
        develocity.buildScan.uploadInBackground.set(settings.providers.environmentVariable("CI").map { false }.orElse(true))
    }
}
