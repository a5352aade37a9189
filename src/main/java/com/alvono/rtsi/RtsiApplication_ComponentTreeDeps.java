/*
 * Empty final class in the application package; it declares no members.
 */
package com.alvono.rtsi;

public final class RtsiApplication_ComponentTreeDeps {
}
