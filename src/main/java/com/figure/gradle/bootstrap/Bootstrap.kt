/*
 * Shares the plugin's logger and a pattern matching its id line with a version.
 */
package com.figure.gradle.bootstrap

import org.gradle.api.logging.Logging

val log = Logging.getLogger("com.figure.gradle")

val figureSettingsPluginRegex = Regex("""id\("com\.figure\.gradle"\)(\s+version\s+"[^"]+"|\.version\("[^"]+"\))\s*(//.*)?""")
