/*
 * Data class event carrying one Group, compared by that value.
 */
package ak.group.event

import app.im.module.Group

data class ComposedGroupAvatarEvent(val g: Group)
