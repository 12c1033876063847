/*
 * Writes an XML node to a file, pretty-printed with two-space indentation.
 */
package os.build.internal

import scala.xml._
import os.io._

object Xml {
  def write(file: File, xml: Node): Unit = {
    val string = new PrettyPrinter(999, 2).format(xml)
    file.write(string)
  }
}
