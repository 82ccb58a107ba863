/*
 * Maps each font variant to the query text its toString returns; light variants add weight 300 to
 * the name.
 */
package ua.ralsalia.oratory

enum class FontQuery {
    ROBOTO {
        override fun toString(): String {
            return "Roboto"
        }
    },
    ROBOTO_LIGHT {
        override fun toString(): String {
            return "name=Roboto&weight=300"
        }
    },
    ROBOTO_SLAB {
        override fun toString(): String {
            return "Roboto Slab"
        }
    },
    ROBOTO_SLAB_LIGHT {
        override fun toString(): String {
            return "name=Roboto Slab&weight=300"
        }
    }
}
