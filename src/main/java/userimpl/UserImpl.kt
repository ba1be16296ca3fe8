/*
 * Holds only the owning app's name and the user's uid.
 */
package userimpl

class UserImpl(val appName: String, val uid: String)
