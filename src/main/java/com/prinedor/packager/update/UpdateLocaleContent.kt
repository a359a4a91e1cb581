/*
 * Immutable value holding three update strings, note, uptips and noteLink, compared by data-class
 * equality.
 */
package com.prinedor.packager.update

data class UpdateLocaleContent(
    val note: String,
    val uptips: String,
    val noteLink: String,
)
