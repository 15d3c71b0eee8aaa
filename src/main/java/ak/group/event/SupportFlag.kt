/*
 * Open base class that holds one read-only support boolean.
 */
package ak.group.event

open class SupportFlag(val support: Boolean)
