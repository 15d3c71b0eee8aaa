/*
 * Holds a name, phone, id and pin as mutable strings.
 */
package app.im.module

data class CAData(
        var name:String,
        var phone:String,
        var id:String,
        var pin:String
)
