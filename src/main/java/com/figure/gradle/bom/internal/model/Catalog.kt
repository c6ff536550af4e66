/*
 * Holds a catalog artifact's coordinates; a null version means none was found.
 */
package com.figure.gradle.bom.internal.model

data class Catalog(val group: String, val artifact: String, val version: String?)
