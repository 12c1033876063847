/*
 * Exception type that carries a build message and an optional underlying cause.
 */
package os.build.internal

class BuildError(
    val message: String,
    cause: Throwable = null
) extends Exception(message, cause)
