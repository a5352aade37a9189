/*
 * Sealed set of navigation destinations, each holding the route string used to reach it.
 */
package com.alvono.rtsi.navigation

sealed class Screen(val route: String) {
    data object Main : Screen("main")
    data object Admin : Screen("admin")
    data class Camera(val action: String = "{action}") : Screen("camera/{action}") {
        companion object {
            /**
             * Builds a concrete camera route by filling the placeholder with the given action.
             */
            fun createRoute(action: String) = "camera/$action"
        }
    }
}
