/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.message.GTNotificationMessage (Getui publishes only in
 * its own repository): a shown notification. The app only receives it as a type.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
