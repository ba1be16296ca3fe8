package configdata

import org.json.JSONObject

/** Experiments (key to {choiceId, personalizationId, armIndex, group}) and values by key. */
class Config(val experiments: JSONObject, val values: JSONObject)
