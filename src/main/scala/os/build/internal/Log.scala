/*
 * Prints console messages indented by a shared margin. Log(name) writes the name, then raises the
 * margin by two while the block runs and lowers it afterwards, so nested calls indent deeper.
 * Setting out to false silences all output.
 */
package os.build.internal

import scala.io.AnsiColor

object Log extends AnsiColor {
  var indentMargin: Int = 0
  private val indentStep = 2
  private var indentString = "                                        "
  var out: Boolean = true

  def apply[T](name: String, color: String = null)(proc: => T): T = {
    if (color != null) print(color)
    write(name)
    if (color != null) print(AnsiColor.RESET)

    indentMargin = indentMargin + indentStep
    val result = proc
    if (indentMargin != 0) indentMargin = indentMargin - indentStep
    result
  }

  def info(msg: String): Unit = write(msg)

  def warn(msg: String): Unit = write(msg)

  def error(msg: String): Unit = write(msg)

  def error(t: Throwable): Unit = {
    write(t.getMessage)
    t.printStackTrace()
  }

  private def write(message: String): Unit = if (out) {
    // Doubles the padding until it covers the margin, e.g. a margin of 50 against 40 spaces grows
    // it to 80.
    while (indentMargin > indentString.length) indentString = indentString + indentString
    if (indentMargin > 0) print(indentString.substring(0, indentMargin))
    println(message)
  }
}
