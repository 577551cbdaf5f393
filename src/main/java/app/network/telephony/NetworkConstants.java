/*
 * Declares no members; it is an empty final class.
 */
package app.network.telephony;

public final class NetworkConstants {
}
