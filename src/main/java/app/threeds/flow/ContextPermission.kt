package app.threeds.flow

import android.content.Context
import android.content.pm.PackageManager

/**
 * To check for certain permission
 */
fun Context.hasPermission(permissionName: String): Boolean = checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED
