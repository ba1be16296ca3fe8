/*
 * Carries no state; token 23 of SwitchRunnable takes it as its receiver.
 */
package messagingplugin

class MessagingPlugin
