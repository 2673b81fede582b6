package ir.galvaren.app

import kotlinx.coroutines.Job

/** Waits for the start-up work that GalvarenApp.onCreate launched on its scope. */
suspend fun awaitStartup(app: GalvarenApp) {
    app.applicationScope.coroutineContext[Job]!!.children.forEach { it.join() }
}
