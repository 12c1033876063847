package os.io

import java.nio.file.Files

import scala.collection.mutable.ArrayBuffer
import scala.language.implicitConversions

/**
 * A directory: `/` names a directory inside it, `+` a file.
 */
class Directory(path: String) extends Path(path) {

  def /(name: String): Directory = Directory(new java.io.File(jFile, name).getPath)

  def +(name: String): File = File(new java.io.File(jFile, name).getPath)

  def +(path: Path): File = this + path.path

  def create(): Unit = Files.createDirectories(jFile.toPath)

  /**
   * Deletes everything inside this directory and keeps the directory itself.
   */
  def clear(): Unit = stream[Path] {
    case file: File => file.delete()
    case directory: Directory =>
      directory.clear()
      Files.delete(directory.jFile.toPath)
  }

  /**
   * Calls f for each entry directly inside this directory; a missing directory has none.
   */
  def stream[T >: Path](f: T => Unit): Unit =
    Option(jFile.list()).getOrElse(Array.empty[String]).sorted.foreach(name => f(Path(new java.io.File(jFile, name).getPath)))

  /**
   * Calls f for every file below this directory, at any depth.
   */
  def traverse(f: File => Unit): Unit = stream[Path] {
    case file: File => f(file)
    case directory: Directory => directory.traverse(f)
  }

  def filter(p: File => Boolean): Seq[File] = {
    val files = ArrayBuffer[File]()
    traverse(file => if (p(file)) files += file)
    files
  }

  /**
   * The path of the file relative to this directory, or None when it lies elsewhere.
   */
  def relativize(file: File): Option[File] = {
    val (from, to) = (jFile.toPath.toAbsolutePath, file.jFile.toPath.toAbsolutePath)
    if (to.startsWith(from)) Some(File(from.relativize(to).toString)) else None
  }

}

object Directory {

  lazy val UserHome: Directory = Directory(System.getProperty("user.home"))

  def apply(path: String): Directory = new Directory(path)

  implicit def toJFile(directory: Directory): java.io.File = directory.jFile

}
