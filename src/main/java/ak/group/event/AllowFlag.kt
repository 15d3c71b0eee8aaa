/*
 * Open base class that holds one read-only allow boolean.
 */
package ak.group.event

open class AllowFlag(val allow: Boolean)
