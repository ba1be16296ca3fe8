/*
 * Every field is a nullable var, so the fields can be set in any order.
 */
package records

import coreplugin.Options

/** Collects an AppInfo's fields, each null until set. */
class Record {
    var name: String? = null
    var options: Options? = null
    var dataCollection: Boolean? = null
    var constants: Map<String, Any>? = null
}
