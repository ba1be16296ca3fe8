package media

/** A media track. */
class Track
