/*
 * Holds one shared composable instance for each of ten login-screen lambdas, each created by
 * composableLambdaInstance with its integer key and false as the tracking flag, then cast back to
 * its function type. Code that reads these properties gets a lambda object that is built only
 * once.
 */
@file:Suppress("ClassName", "RedundantVisibilityModifier", "UNCHECKED_CAST")

package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Each lambda is wrapped once under a fixed group key so the same instance is reused on every recomposition.
object `ComposableSingletons$LoginScreenKt` {
    /**
     * Each composableLambdaInstance result is cast to a composable function type, which is the
     * unchecked cast the file-level Suppress covers.
     */
    internal val lambda_1: @Composable() () -> Unit =
        composableLambdaInstance(-1030455576, false, LoginScreenLambda1) as @Composable() () -> Unit
    internal val lambda_2: @Composable() () -> Unit =
        composableLambdaInstance(2134248554, false, LoginScreenLambda3) as @Composable() () -> Unit
    internal val lambda_3: @Composable() () -> Unit =
        composableLambdaInstance(783502468, false, LoginScreenLambda4) as @Composable() () -> Unit
    internal val lambda_4: @Composable() () -> Unit =
        composableLambdaInstance(247941089, false, LoginScreenLambda5) as @Composable() () -> Unit
    internal val lambda_5: @Composable() () -> Unit =
        composableLambdaInstance(-304545377, false, LoginScreenLambda6) as @Composable() () -> Unit
    internal val lambda_6: @Composable() () -> Unit =
        composableLambdaInstance(139277985, false, LoginScreenLambda7) as @Composable() () -> Unit
    /**
     * lambda_7 and lambda_10 are cast to RowScope receivers, so they fit only a Row-scoped content
     * slot, such as a button's content.
     */
    internal val lambda_7: @Composable() RowScope.() -> Unit =
        composableLambdaInstance(2045254428, false, LoginScreenLambda8) as @Composable() RowScope.() -> Unit
    internal val lambda_8: @Composable() () -> Unit =
        composableLambdaInstance(1247109152, false, LoginScreenLambda9) as @Composable() () -> Unit
    internal val lambda_9: @Composable() () -> Unit =
        composableLambdaInstance(1690932514, false, LoginScreenLambda10) as @Composable() () -> Unit
    /**
     * Property and target numbers differ: lambda_2 through lambda_9 wrap LoginScreenLambda3
     * through LoginScreenLambda10, and lambda_10 wraps LoginScreenLambda2, so go by the argument,
     * not the property name.
     */
    internal val lambda_10: @Composable() RowScope.() -> Unit =
        composableLambdaInstance(-1481651867, false, LoginScreenLambda2) as @Composable() RowScope.() -> Unit
}
