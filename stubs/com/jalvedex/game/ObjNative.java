/*
 * STAND-IN for the engine's native object handle, which a script's request names as the one to call back.
 * The native engine is not rebuilt here, so the handle holds nothing.
 */
package com.jalvedex.game;

public class ObjNative {
}
