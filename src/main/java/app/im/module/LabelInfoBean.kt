/*
 * Holds an optional label text together with its integer index.
 */
package app.im.module

data class LabelInfoBean(val content: String?, val index: Int)
