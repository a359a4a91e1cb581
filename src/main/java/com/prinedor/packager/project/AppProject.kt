package com.prinedor.packager.project

/** One app project: its form fields and the eleven option flags the editor binds. */
data class AppProject(
    var id: String = "",
    var name: String = "",
    var url: String = "",
    var packageId: String = "",
    var version: String = "",
    var description: String = "",
    var iconPath: String? = null,
    var roundIcon: Boolean = false,
    var network: Boolean = false,
    var download: Boolean = false,
    var debug: Boolean = false,
    var location: Boolean = false,
    var gallery: Boolean = false,
    var keepScreenOn: Boolean = false,
    var microphone: Boolean = false,
    var noCache: Boolean = false,
    var phone: Boolean = false,
    var camera: Boolean = false
)
