/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.message.GTCmdMessage (Getui publishes only in its own
 * repository): the result of a command such as bindAlias. The app only receives it as a type.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
