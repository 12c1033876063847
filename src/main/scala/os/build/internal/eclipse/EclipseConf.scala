/*
 * Loading logs the file's parent directory and name, then returns a configuration whose src list
 * is empty.
 */
package os.build.internal.eclipse

import os.build.internal.Log
import os.io._

class EclipseConf {
  var src: Seq[String] = Nil
}

object EclipseConf {
  def load(file: File): EclipseConf =
    Log(s"load ${file.parent.name}/${file.name}") {
      new EclipseConf
    }
}
