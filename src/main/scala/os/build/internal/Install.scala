package os.build.internal

import java.io.FileInputStream
import java.util.Properties

import org.codehaus.plexus.archiver.jar.JarArchiver
import org.eclipse.aether.installation.InstallRequest
import os.boot.internal.aether.Classpath
import os.build.Dependency
import os.build.internal.aether.{ Aether, Artifact, POM }
import os.build.internal.compile.Compile
import os.io.{ Directory, Path }

import scala.collection.JavaConversions._
import scala.xml.Node

/**
 * Installs the artifacts produced by a build into the local repository.
 */
object Install extends ICommand {
  /**
   * Compiles the output artifacts and installs them along with the generated POM file into
   * the local repository.
   */
  override def apply(build: Build): Unit = {
    // Compiles first, because the JAR artifacts below are packed from the modules' output
    // directories.
    Compile(build)

    Log.info("install")

    // An install request is used to install the artifacts into the local repository.
    val request = new InstallRequest()

    def addJarArtifact(
      artifact: Artifact,
      modules: Seq[Option[Module]],
      f: Module => Directory
    ): Unit =
      // The artifact returned by archive has its file set, which the conversion needs to locate
      // the JAR.
      request.addArtifact(Artifact.toAetherArtifact(archive(build, artifact, modules: _*)(f)))

    /**
     * Creates the POM file for the given artifact and adds it to the install request.
     */
    def addPomArtifact(
      artifact: Artifact,
      dependencies: Seq[Dependency]
    ): Unit = {
      val file = build.file(artifact)
      // The file is set before conversion so that the install request points at the POM written
      // here.
      artifact.file = Some(file)
      // Any earlier POM is removed before the new one is written in its place.
      if (file.exists()) {
        file.delete
      }
      val pom: Node = POM(artifact, build.project, dependencies)
      Xml.write(file, pom)
      request.addArtifact(Artifact.toAetherArtifact(artifact))
    }

    // Adds the artifact definition for the POM file.
    addPomArtifact(Artifact.Pom(build.artifact), resolveDependencies(build))

    // Adds the artifact definition for the JAR file containing the output.
    addJarArtifact(build.artifact.copy(), Seq(build.base, build.core), _.output)

    // Adds the artifact definition for the sources JAR file.
    addJarArtifact(Artifact.Sources(build.artifact), Seq(build.base, build.core), _.directory)

    // The plugin POM and JARs are only installed when the build defines a plugin module.
    if (build.plugin.isDefined) {
      // Adds the artifact definition for the POM file of the plugin artifacts.
      addPomArtifact(Artifact.PluginPom(build.artifact), resolvePluginDependencies(build))

      // Adds the artifact definition for the JAR file containing the plugin artifacts.
      addJarArtifact(Artifact.Plugin(build.artifact), Seq(build.plugin), _.output)

      // Adds the artifact definition for the sources JAR file.
      addJarArtifact(Artifact.PluginSources(build.artifact), Seq(build.plugin), _.directory)
    }

    // Installs the artifacts with the local Maven repository.
    Aether.repositorySystem.install(build.aether.newSession(), request)
  }

  /**
   * Creates an incomplete `classpath.xml` resource that is incomplete since it does not contain
   * the version of this module.
   *
   * @param module the module to create the incomplete `classpath.xml` for
   */
  def application(module: Module): Unit = {
    // The module's own artifact is left out, so the classpath lists only the other entries.
    val artifacts = module.classpath.withFilter(_.id != module.artifact.id).map { artifact =>
      new os.boot.internal.aether.Artifact(artifact.group, artifact.id, artifact.version)
    }
    val repositories = Nil
    val xml = new Classpath(artifacts, repositories).toXml
    val file = module.output + Path("META-INF/classpath.xml")
    file.write(xml)
  }

  /**
   * Creates a JAR archive containing the output of the given modules.
   *
   * @param build the build the artifact to create the archive for belongs to
   * @param artifact the artifact for which to create an archive
   * @param modules the modules to include into the archive
   * @param f function for selecting the directory to include
   * @return the artifact passed to `artifact`
   */
  def archive(build: Build, artifact: Artifact, modules: Option[Module]*)(f: Module => Directory): Artifact = {
    val file = build.file(artifact)
    artifact.file = Some(file)
    // A previous archive is removed so that the archiver starts from a fresh file.
    if (file.exists()) {
      file.delete
    }

    val archiver = new JarArchiver
    archiver.setDestFile(file)

    // Configures the main class if the selected module is an application.
    modules.last.map { module =>
      // Only the last module's manifest is read, e.g. core when given (base, core); an empty
      // modules list makes last fail.
      val manifest = module.directory / "META-INF" + "MANIFEST.MF"
      if (manifest.exists()) {
        archiver.setManifest(manifest)
        val properties = new Properties()
        val in = new FileInputStream(manifest)
        try properties.load(in) finally in.close()
        val mainClass = properties.getProperty("Main-Class")
        // The classpath.xml goes into the module's output before the directories are added, so the
        // output JAR includes it.
        if (mainClass != null) {
          // Create an incomplete `classpath.xml` resource
          application(module)
        }
      }
    }

    // Adds the selected directories of the given modules to the archive.
    modules.flatten.foreach { module => archiver.addDirectory(f(module)) }

    archiver.createArchive()
    artifact
  }

  /**
   * Resolves the dependencies of a POM for the given build.
   *
   * If the build defines a core module, then the POM will contain the dependencies of the base
   * and core modules, whose output the JAR holds, except for the dependency on the base module.
   * If the build does not define a core module but a base module, then the POM will contain the
   * dependencies of the base module. If the build defines neither a core module nor a base
   * module, then the POM does not contain any dependencies.
   *
   * @param build the build to resolve the dependencies for
   */
  def resolveDependencies(build: Build): Seq[Dependency] = {
    if (build.core.isEmpty) {
      if (build.base.isEmpty) {
        Nil
      } else {
        build.base.get.dependencies
      }
    } else {
      (build.base.toSeq.flatMap(_.dependencies) ++ build.core.get.dependencies).filter { dependency =>
        !build.base.exists(_.artifact.id == dependency.id)
      }
    }
  }

  /**
   * Resolves the dependencies of the plugin POM for the given build.
   *
   * If the build defines a plugin module, then the POM will contain the dependencies of the
   * plugin module, except for such dependencies that refer to the base module, but for a
   * dependency on the artifact itself. If the build does not define a plugin module, then
   * the POM does not contain any dependencies.
   *
   * @param build the build to resolve the dependencies for
   */
  def resolvePluginDependencies(build: Build): Seq[Dependency] = {
    if (build.plugin.isEmpty) {
      Nil
    } else {
      if (build.base.isEmpty) {
        build.plugin.get.dependencies
      } else {
        build.plugin.get.dependencies.filter { dependency =>
          // The base module dependency is replaced by one on this build's own artifact, appended
          // last.
          dependency.id != build.base.get.artifact.id
        } :+ Dependency(build.artifact.group, build.artifact.id, build.artifact.version)
      }
    }
  }
}
