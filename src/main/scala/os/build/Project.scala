package os.build

import org.eclipse.aether.repository.RemoteRepository
import os.build.internal.ProjectParser
import os.io.{Directory, File}
import os.lang.{ErrorMessage, Or}

/**
 * A declaration of the properties of a project.
 *
 * @param directory the root of the project
 * @param id the unique identifier within the organisation
 * @param version the current project version
 * @param dependencies the direct dependencies
 */
class Project(
  var directory: Directory,
  val id: String,
  val version: String,
  var dependencies: Seq[Dependency] = Nil
) {

  /**
   * The name of the license that applies to the project.
   */
  var license: Option[String] = None

  /**
   * The remote repositories from which external dependencies can be resolved.
   */
  var repositories: Seq[RemoteRepository] = Nil

  /**
   * The name of the publishing host for remote deployment.
   */
  var host: String = "sonatype"

  /**
   * Returns the string representation of this project.
   */
  override def toString: String = id + " % " + version

}

/**
 * Operations on project objects.
 */
object Project {

  /**
   * The name of the file where the project is defined.
   */
  val FileName = "project"

  /**
   * Attempts to load the project definition from the specified file.
   */
  def load(file: File): Project Or ErrorMessage = ProjectParser.load(file)

}
