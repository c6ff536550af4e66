// Stand-in for the Develocity plugin's extension: the members this project sets.
package com.gradle.develocity.agent.gradle

import org.gradle.api.provider.Property
import org.gradle.api.tasks.Nested

interface DevelocityConfiguration {
    val server: Property<String>
    val projectId: Property<String>

    @get:Nested
    val buildScan: BuildScan

    interface BuildScan {
        val uploadInBackground: Property<Boolean>
    }
}
