package logger

/** Log sink of the meeting client's components (tag, message). */
interface Logger
