/*
 * Checks that tapping the play button asks for the notification permission only when it has not
 * been granted, and that the tap toggles playback either way. With the permission granted, play
 * goes to connecting and makes no request. With it denied, pause makes exactly one request and
 * still pauses.
 */
package com.weltelio.radio

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    @Test
    fun aTapAsksForNotificationsOnlyWhenNotGrantedAndTogglesEitherWay() {
        val activity = AppHost.launch().get()
        val screen = Screen(activity)
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        screen.tap("Play the live stream")
        // Null means nothing has asked for any permission since launch, including the launch
        // itself.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(CONNECTING, screen.status)

        shadowOf(activity.application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        screen.tap("Pause the live stream")
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(PAUSED, screen.status)
    }
}
