package com.alvono.rtsi.data.remote.dto

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Custom Gson deserializer that converts number JSON values to strings.
 * Used for employee_id, which may arrive as a number but is stored as String.
 */
class NumberOrStringDeserializer : JsonDeserializer<String> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): String {
        return try {
            val primitive = json.asJsonPrimitive
            if (primitive.isNumber) {
                // asLong drops any fraction, so 42.9 becomes "42".
                primitive.asLong.toString()
            } else {
                primitive.asString
            }
        } catch (e: Exception) {
            // Reached when json is not a primitive. asString on other shapes may throw.
            json.asString
        }
    }
}
