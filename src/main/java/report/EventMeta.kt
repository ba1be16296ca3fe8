package report

/** Session id, time in whole seconds and custom keys of a reported event. */
class EventMeta(val sessionId: String, val timestamp: Long, val keys: Map<*, *>?)
