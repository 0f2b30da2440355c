package com.solnotor.lorlalia.v2.features.notifications

/** Where a notification of the inbox comes from: the service's inbox, or a push kept on the phone. */
enum class NotificationSourceType { Cloud, Push, Unknown }
