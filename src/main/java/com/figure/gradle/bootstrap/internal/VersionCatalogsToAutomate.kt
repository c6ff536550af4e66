/*
 * Reads a version catalog TOML text and picks the libraries whose artifact name ends in -catalog.
 * Each one is returned as a Catalog under a camel-cased name derived from its alias. Libraries
 * given as strings or tables are handled; anything else is dropped. Text without a libraries table
 * gives an empty map. If two aliases camel-case to the same name, toMap keeps the one iterated
 * later.
 */
package com.figure.gradle.bootstrap.internal

import com.figure.gradle.bom.internal.model.Catalog
import org.tomlj.Toml
import org.tomlj.TomlTable

fun findVersionCatalogsToAutomate(tomlContent: String): Map<String, Catalog> {
    val toml = Toml.parse(tomlContent)
    val libraries = toml.getTable("libraries") ?: return emptyMap()
    // A string is split as group:artifact:version. A table's module is split, and a version is
    // appended if version is a string or version.ref names an entry under versions. Otherwise
    // there is no third element and the version stays null.
    return libraries.keySet().mapNotNull { alias ->
        val coordinates = when (val library = libraries.get(listOf(alias))) {
            is String -> library.split(":")
            is TomlTable -> library.getString("module").orEmpty().split(":") + listOfNotNull(
                library.get("version") as? String ?: library.getString("version.ref")?.let<String, String?> { toml.getString("versions.$it") },
            )
            else -> return@mapNotNull null
        }
        // A missing module splits to a single empty element, and so does a string without a colon;
        // either way there is no artifact and the library is dropped, as is guava in the tests.
        if (coordinates.getOrNull(1)?.endsWith("-catalog") != true) return@mapNotNull null
        // For example, acme_platform-catalog loses its suffix to give acme_platform, splits into
        // acme and platform, and becomes acmePlatform.
        val words = alias.removeSuffix("-catalog").split('-', '_', '.')
        words.first() + words.drop(1).joinToString("") { it.replaceFirstChar(Char::uppercase) } to
            Catalog(coordinates[0], coordinates[1], coordinates.getOrNull(2))
    }.toMap()
}
