/*
 * Builds the app's navigation host: the main screen is the start destination, and the camera and
 * admin screens are pushed from it and later popped back. One MainViewModel is obtained above the
 * NavHost and passed to the main screen. The camera destination reports its photo or cancellation
 * to that same instance, so the result reaches the object the main screen reads. Each callback is
 * wrapped in remember so its lambda is kept across recompositions while its keys stay the same.
 */
package com.alvono.rtsi.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.NavHost
import androidx.navigation.navArgument
import com.alvono.rtsi.presentation.admin.AdminScreen
import com.alvono.rtsi.presentation.camera.CameraScreen
import com.alvono.rtsi.presentation.main.MainScreen
import com.alvono.rtsi.presentation.main.MainViewModel

@Composable
fun RtsiNavGraph(navController: NavHostController) {
    // Get the MainViewModel at the NavGraph level to preserve state across navigation
    val mainViewModel: MainViewModel = hiltViewModel()
    
    NavHost(
        navController = navController,
        startDestination = Screen.Main.route,
        enterTransition = { fadeIn() },
        exitTransition = { fadeOut() }
    ) {
        composable(Screen.Main.route) {
            // Both main-screen callbacks only push a route; the main screen's data comes from the
            // shared view model passed in below.
            MainScreen(
                onNavigateToCamera = remember(navController) {
                    { action ->
                        navController.navigate(Screen.Camera.createRoute(action))
                    }
                },
                onNavigateToAdmin = remember(navController) {
                    {
                        navController.navigate(Screen.Admin.route)
                    }
                },
                viewModel = mainViewModel
            )
        }

        // The route pattern holds an {action} placeholder, declared as a string argument and read
        // back from the back stack entry. The slide offset equals the full width, so the screen
        // enters from the right and exits to the right, replacing the host's plain fade.
        composable(
            route = Screen.Camera("{action}").route,
            arguments = listOf(
                navArgument("action") { type = NavType.StringType }
            ),
            enterTransition = {
                slideInHorizontally(
                    initialOffsetX = { it }
                ) + fadeIn()
            },
            exitTransition = {
                slideOutHorizontally(
                    targetOffsetX = { it }
                ) + fadeOut()
            }
        ) { backStackEntry ->
            val action = backStackEntry.arguments?.getString("action") ?: "CLOCK_IN"
            // Any value other than CLOCK_OUT shows the Clock In label, including a missing
            // argument that was defaulted to CLOCK_IN. For example, CLOCK_OUT gives "Clock Out"
            // and BREAK gives "Clock In".
            val actionLabel = when (action) {
                "CLOCK_OUT" -> "Clock Out"
                else -> "Clock In"
            }
            
            CameraScreen(
                actionLabel = actionLabel,
                onPhotoCaptured = remember(mainViewModel, navController) {
                    { base64Photo ->
                        // Set the photo on the MainViewModel so it can be processed
                        mainViewModel.onPhotoCaptured(base64Photo)
                        // The photo is handed to the view model before the pop, so it is set by
                        // the time the main screen shows again.
                        navController.popBackStack()
                    }
                },
                onCancel = remember(mainViewModel, navController) {
                    {
                        // Tell the MainViewModel the camera was cancelled
                        mainViewModel.onPhotoCancelled()
                        // Cancel also informs the view model first and then pops, so the main
                        // screen regains control either way.
                        navController.popBackStack()
                    }
                }
            )
        }
        
        composable(
            route = Screen.Admin.route,
            enterTransition = {
                slideInHorizontally(
                    initialOffsetX = { it }
                ) + fadeIn()
            },
            exitTransition = {
                slideOutHorizontally(
                    targetOffsetX = { it }
                ) + fadeOut()
            }
        ) {
            // Back only pops the admin entry; no shared state is passed to this screen from here.
            AdminScreen(onBackClick = remember(navController) { { navController.popBackStack() } })
        }
    }
}
