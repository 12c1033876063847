/*
 * Describes one named module of a build: its artifact, built from the build's artifact id and
 * project version, its source directory, its output directory under the build's bin folder, its
 * compile classpath resolved through Aether, and its source files. Each lazy value is computed on
 * first access and then reused, and reading output creates the directory if it is missing.
 */
package os.build.internal

import org.eclipse.aether.resolution._
import org.eclipse.aether.collection._
import org.eclipse.aether.repository._
import org.eclipse.aether.util.filter._
import os.build._
import os.io._
import os.build.internal.aether._
import scala.collection.JavaConversions._

class Module(val build      : Build,
             val name       : String,
             val dependencies : Seq[Dependency]        = Nil,
             val repositories : Seq[RemoteRepository] = Nil) {

  /**
   * The id joins the build's artifact id and the module name with a dot, e.g. id "app" and name
   * "core" give "app.core".
   */
  lazy val artifact = {
    val id = build.artifact.id
    new Artifact(id, id + "." + name, build.project.version)
  }

  lazy val directory = build.project.directory / name

  lazy val output = {
    val dir = build.directory / "bin" / name
    if (!dir.exists) dir.create
    dir
  }

  lazy val classpath = {
    val filter = DependencyFilterUtils.classpathFilter("compile")
    val collectRequest = new CollectRequest()
    // The module's own artifact is the root of the graph, with a null scope, and the compile
    // classpath filter keeps only compile-scope results.
    collectRequest.setRoot(new org.eclipse.aether.graph.Dependency(Artifact.toAetherArtifact(artifact), null))
    val dependencyRequest = new DependencyRequest(collectRequest, filter)
    val artifactResults = Aether.repositorySystem.resolveDependencies(build.aether.newSession(), dependencyRequest).getArtifactResults
    artifactResults.map { x => Artifact.fromAetherArtifact(x.getArtifact) }.toSeq
  }

  // Hidden files and directories (names starting with '.') are skipped.
  lazy val sources: Seq[File] = {
    val buffer = collection.mutable.ArrayBuffer[File]()
    directory.stream {
      _ match {
        case f: File => if (!f.name.startsWith(".")) buffer += f
        case d: Directory => if (!d.name.startsWith(".")) d.traverse {
          case f if f.name.startsWith(".") => 
          case f => buffer += f
        }
      }
    }
    buffer
  }

  /**
   * For example, name "core", classifier "sources" and extension "jar" give "core-sources.jar",
   * and an empty classifier gives "core.jar".
   */
  def file(artifact: Artifact): File = {
    val fileName = new StringBuilder
    fileName ++= name
    if (artifact.classifier != "") {
      fileName += '-'
      fileName ++= artifact.classifier
    }
    fileName += '.'
    fileName ++= artifact.extension
    build.directory / "artifact" + fileName.toString
  }

  override def toString = artifact.toString
}
