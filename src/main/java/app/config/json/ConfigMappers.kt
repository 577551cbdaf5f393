package app.config.json

import serialization.Converter
import app.core.logging.Logger

/**
 * Builds the config envelope mapper with its section mappers.
 */
object ConfigMappers {

    /** Turns an entity/DTO mapper into the JSON converter the envelope takes. */
    fun <E, D> json(converter: Converter<E, D>): JsonConverter<D, E> = object : JsonConverter<D, E> {
        override fun toJson(obj: E): D = converter.convert(obj)

        override fun fromJson(json: D): E = converter.convertBack(json)
    }

    @JvmStatic
    fun envelope(logger: Logger): ConfigEnvelopeMapper = ConfigEnvelopeMapper(
        NetworkConfigMapper(logger),
        TaskListMapper(ScheduleMapper(logger), logger),
        json(LocationConfigMapper(logger)),
        UdpConfigJsonMapper(UdpTestListJsonMapper(logger), logger),
        SpeedTestConfigMapper(ServerSelectionConfigJsonMapper(ServerEndpointListJsonMapper(logger), logger), logger),
        VideoConfigJsonMapper(VideoRoutineListJsonMapper(logger), logger),
        json(JsonConfigMapper(logger)),
        CrossTaskDelayMapper(json(TriggerConfigMapper(logger)), logger),
        json(PingConfigMapper(logger))
    )
}
