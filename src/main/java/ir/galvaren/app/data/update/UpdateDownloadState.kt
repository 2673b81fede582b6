package ir.galvaren.app.data.update

import java.io.File

/**
 * Sealed so that a when over these states can be exhaustive; adding a state then forces every such
 * when to handle it.
 */
sealed class UpdateDownloadState {

    /** Nothing in progress. */
    data object Idle : UpdateDownloadState()

    /**
     * The update APK is being downloaded; [progressPercent] reports how far along it is.
     */
    data class Downloading(val progressPercent: Int) : UpdateDownloadState()

    /**
     * APK is fully downloaded and sitting on disk at [apkFile].
     */
    data class ReadyToInstall(val apkFile: File) : UpdateDownloadState()

    /**
     * The "Install unknown apps" permission is missing.
     */
    data object NeedsInstallPermission : UpdateDownloadState()

    /** Something went wrong; [message] describes the failure. */
    data class Error(val message: String) : UpdateDownloadState()
}
