/*
 * Names the two kinds of broadcast content, job results and video.
 */
package app.broadcast

enum class ContentType {
    JOB_RESULT,
    VIDEO,
    ;

    companion object
}
