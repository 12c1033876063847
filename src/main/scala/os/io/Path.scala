package os.io

import java.nio.file.{Files, Paths}

/**
 * A location in the file system, either a [[File]] or a [[Directory]].
 *
 * @param path the location as a string
 */
abstract class Path(val path: String) {

  lazy val jFile: java.io.File = new java.io.File(path)

  def name: String = jFile.getName

  def asString: String = path

  def exists(): Boolean = jFile.exists()

  override def toString: String = path

}

object Path {

  /**
   * A directory when the location is one on disk, otherwise a file.
   */
  def apply(path: String): Path = if (Files.isDirectory(Paths.get(path))) Directory(path) else File(path)

}
