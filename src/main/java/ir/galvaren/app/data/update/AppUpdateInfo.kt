package ir.galvaren.app.data.update

/**
 * The server's newest version; hasUpdate when its versionCode is above this build's.
 */
data class AppUpdateInfo(
    val hasUpdate: Boolean,
    val latestVersion: String,
    val versionCode: Int,
    val apkUrl: String?,
    val changelog: String = "",
)
