/*
 * Derives build settings from a Project: a Maven-style artifact coordinate, a hidden ".build"
 * output directory and up to four lazily built modules (base, plugin, core, test). A module exists
 * when its source directory exists or the project declares dependencies for it. Each non-base
 * module also depends on an earlier module's artifact.
 */
package os.build
package internal

import os.io.{Directory, File, Path}
import os.build.internal.aether.Artifact
import os.build.internal.aether.Aether

class Build(val project: Project) {
  lazy val aether: Aether = new Aether(this)
  lazy val artifact: Artifact = {
    // The group is the id up to its last dot, so "org.example.app" gives group "org.example". With
    // no dot, the group is the whole id.
    val idx = project.id.lastIndexOf('.')
    val group = if (idx == -1) project.id else project.id.substring(0, idx)
    Artifact(group, project.id, project.version)
  }

  lazy val directory: Directory = project.directory / ".build"
  /**
   * Forcing this may create module directories.
   */
  lazy val modules: Seq[Module] = Seq(base, plugin, core, test).flatten

  lazy val base: Option[Module] = makeModule("base", Dependency.Base, None)
  lazy val plugin: Option[Module] = makeModule("plugin", Dependency.Plugin, base)
  lazy val core: Option[Module] = makeModule("core", Dependency.Core, base)
  lazy val test: Option[Module] = {
    // Test links to core, else plugin, else base, or to nothing.
    val depends = if (core.isDefined) core else if (plugin.isDefined) plugin else base
    makeModule("test", Dependency.Test, depends)
  }

  def file(artifact: Artifact): File = {
    // Classifier "sources", id "app" and extension "jar" give ".build/app-sources.jar". The
    // version is not part of the name.
    val classifier = if (artifact.classifier == "") "" else s"-${artifact.classifier}"
    directory + s"${artifact.id}${classifier}.${artifact.extension}"
  }

  private[build] def makeModule(name: String, module: Dependency.Module, depends: Option[Module]): Option[Module] = {
    var dependencies = project.dependencies.filter(_.module == module)
    val dir = project.directory / name
    // Creates a missing directory only when dependencies are declared for it.
    if (!dir.exists) {
      if (dependencies.isEmpty) {
        return None
      }
      dir.create()
    }
    if (depends.isDefined) dependencies = dependencies :+ toDependency(depends.get)
    Some(new Module(this, name, dependencies))
  }
  private[build] def toDependency(module: Module): Dependency = {
    val artifact = module.artifact
    Dependency(artifact.group, artifact.id, artifact.version)
  }
}

object Build {
  // Calls f for every file, skipping hidden files and hidden directories
  def walk(dir: Directory)(f: File => Any): Unit = dir.stream[Path] {
    case file: File => if (!file.name.startsWith(".")) {
      f(file)
    }
    case directory: Directory => if (!directory.name.startsWith(".")) {
      directory.traverse {
        case file if (!file.name.startsWith(".")) => f(file)
        case _ => // skip
      }
    }
  }
}
