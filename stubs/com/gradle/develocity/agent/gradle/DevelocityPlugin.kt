// Stand-in for the Develocity plugin: registers the develocity extension, publishes nothing.
package com.gradle.develocity.agent.gradle

import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings

class DevelocityPlugin : Plugin<Settings> {
    override fun apply(settings: Settings) {
        settings.extensions.create("develocity", DevelocityConfiguration::class.java)
    }
}
