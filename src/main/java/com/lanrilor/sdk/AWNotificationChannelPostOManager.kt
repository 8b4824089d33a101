/*
 * Wraps the system NotificationManager to create and delete SDK notification channels and groups.
 * NotificationChannel needs Android O or later, so callers must check the API level first.
 */
package com.lanrilor.sdk

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context

internal class AWNotificationChannelPostOManager(private val appContext: Context) {
    var manager : NotificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun createNotificationChannel(id: String, name: String, description: String, importance: Int) {
        val notificationChannel = NotificationChannel(id, name, importance)
        notificationChannel.description = description
        // Calling this again with an existing ID does not create a duplicate; the system keeps the
        // existing channel.
        manager.createNotificationChannel(notificationChannel)
    }

    private fun createNotificationGroup(id: String, name: String) {
        val notificationGroup = NotificationChannelGroup(id, name)
        manager.createNotificationChannelGroup(notificationGroup)
    }

    fun delete(channelID: String) {
        manager.deleteNotificationChannel(channelID)
    }

    fun deleteAll() {
        // Only these two fixed IDs are removed, so channels created with any other ID remain.
        manager.deleteNotificationChannel("sdk_framework_sso")
        manager.deleteNotificationChannel("sdk_framework_admin")
    }
}
