/*
 * Immutable crid record with an optional name and compact toString.
 */
package analytics.model

data class CridInfo(
    val cridId: String,
    val name: String?,
    val division: String
) {
    override fun toString(): String = "Crid(id=$cridId, nm=$name, div=$division)"
}
