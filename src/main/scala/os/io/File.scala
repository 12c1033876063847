/*
 * Wraps a path as a regular file on top of java.io.File and NIO. Each method that creates or
 * writes calls parent.create() first, so missing parent directories appear on demand. The
 * companion object converts to and from java.io.File implicitly, so a File can be passed wherever
 * the JDK type is expected.
 */
package os.io

import java.io.{FileOutputStream, OutputStream}
import java.nio.file.Files
import java.nio.file.attribute.FileTime

import scala.language.implicitConversions

/**
 * A regular file. Writing creates the missing parent directories.
 */
class File(path: String) extends Path(path) {

  def parent: Directory = Directory(jFile.getParent)

  /**
   * The directory that holds this file.
   */
  def directory: Directory = parent

  def getLastModifiedTime(): FileTime = Files.getLastModifiedTime(jFile.toPath)

  def create(): Unit = {
    parent.create()
    jFile.createNewFile()
  }

  /**
   * deleteIfExists returns false for a missing file instead of throwing, so deleting twice is
   * harmless.
   */
  def delete(): Unit = Files.deleteIfExists(jFile.toPath)

  def write(string: String): Unit = {
    parent.create()
    Files.write(jFile.toPath, string.getBytes("UTF-8"))
  }

  def readAllBytes: Array[Byte] = Files.readAllBytes(jFile.toPath)

  def readAllChars(): Array[Char] = new String(readAllBytes, "UTF-8").toCharArray

  /**
   * Files.copy is called without options, so it throws when the target already exists. Only the
   * target's parent directory is created beforehand.
   */
  def copyTo(file: File): Unit = {
    file.parent.create()
    Files.copy(jFile.toPath, file.jFile.toPath)
  }

  def outputStream: OutputStream = {
    parent.create()
    new FileOutputStream(jFile)
  }

}

object File {

  def apply(path: String): File = new File(path)

  implicit def fromJFile(file: java.io.File): File = File(file.getPath)

  implicit def toJFile(file: File): java.io.File = file.jFile

}
