// Stand-in for the Kotlin DSL's base class of precompiled settings scripts.
package org.gradle.kotlin.dsl.precompile.v1

import org.gradle.api.initialization.Settings

open class PrecompiledSettingsScript(target: Settings) : Settings by target
