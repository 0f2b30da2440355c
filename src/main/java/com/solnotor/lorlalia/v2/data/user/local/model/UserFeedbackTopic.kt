package com.solnotor.lorlalia.v2.data.user.local.model

/** What the user's feedback is about. */
enum class UserFeedbackTopic { General, Classes, Staff, Facilities, App }
