/*
 * Closed outcome type holding either a loaded Config or a possibly null exception.
 */
package app.config.model

sealed class Result {
    data class Success(val config: Config): Result()
    data class Failure(val exception: Exception?): Result()
}
