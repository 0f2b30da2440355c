package app.contentshare

/** Controls sharing content (screen, file) into the meeting. */
interface ContentShareController
