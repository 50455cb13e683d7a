/* STAND-IN for the Flutter engine's PluginRegistry: the activity-result listener type. */
package io.flutter.plugin.common;

import android.content.Intent;

/**
 * Only the activity-result listener, unlike Flutter's registry.
 */
public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
