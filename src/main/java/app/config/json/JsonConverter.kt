package app.config.json

/**
 * Two-way mapping between a config model and its JSON form. The section mappers implement one of
 * the two name pairs (toJson/fromJson or serialize/deserialize); the other pair delegates to it.
 */
interface JsonConverter<J, T> {
    fun toJson(obj: T): J = serialize(obj)

    fun fromJson(json: J): T = deserialize(json)

    fun serialize(obj: T): J = toJson(obj)

    fun deserialize(json: J): T = fromJson(json)
}
