package configdata

import org.json.JSONObject

object Codec {
    val CHARSET = Charsets.UTF_8
}

/** Experiments (key to {choiceId, personalizationId, armIndex, group}) and values by key. */
class Config(val experiments: JSONObject, val values: JSONObject)
