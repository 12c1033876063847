package os.build

import java.io.ByteArrayOutputStream
import java.nio.file.{Files, Paths}
import java.util.zip.ZipFile

import os.io.{Directory, File}

import scala.collection.JavaConversions._

/**
 * Small projects made for the tests in new folders under target/.
 */
object Fixture {

  val ScalaLibrary = "org.scala-lang:scala-library ~ 2.11.12"

  /**
   * A new project folder holding the given files, each a path relative to the folder and its text.
   */
  def project(files: (String, String)*): Directory = {
    val target = Paths.get("target", "projects")
    Files.createDirectories(target)
    val directory = Directory(Files.createTempDirectory(target, "project").toAbsolutePath.toString)
    files.foreach { case (name, text) => (directory + name).write(text) }
    directory
  }

  def load(directory: Directory): Project = Project.load(directory + Project.FileName).get

  /**
   * The names of the entries of a jar.
   */
  def entries(jar: File): Set[String] = {
    val zip = new ZipFile(jar.jFile)
    try zip.entries.map(_.getName).toSet finally zip.close()
  }

  def repository: Directory = Directory.UserHome / ".m2" / "repository"

  /**
   * What the block prints.
   */
  def output(block: => Unit): String = {
    val out = new ByteArrayOutputStream
    Console.withOut(out)(block)
    out.toString("UTF-8")
  }

}
