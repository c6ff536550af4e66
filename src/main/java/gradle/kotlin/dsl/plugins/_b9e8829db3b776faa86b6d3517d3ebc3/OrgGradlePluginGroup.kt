package gradle.kotlin.dsl.plugins._b9e8829db3b776faa86b6d3517d3ebc3

import org.gradle.api.Generated
import org.gradle.plugin.use.PluginDependenciesSpec

@Generated
class OrgGradlePluginGroup(internal val plugins: PluginDependenciesSpec)
