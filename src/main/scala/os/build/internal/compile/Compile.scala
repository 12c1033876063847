/*
 * Compiles each module of a build in turn, skipping modules whose output is newer than all their
 * sources. A module that needs it gets a marker file, copied resources, Java then Scala
 * compilation, a manifest check and a jar; the marker is removed only after all steps return.
 */
package os.build.internal.compile

import java.util.Properties

import os.build.internal.{Build, ICommand, Log, Module}
import os.io.File

object Compile extends ICommand {

  override def apply(build: Build): Unit = {
    Log("compile") {
      build.modules.foreach { module =>
        if (needsCompile(module)) {
          Log(module.name) {
            module.classpath
            // The marker outlives a run that throws before the delete, which needsCompile reads as
            // an interrupted build.
            val flag = compilingFile(module)
            flag.create()
            copyResources(module.directory, module.output)
            Javac(module)
            Scalac(module)
            application(module)
            Archive(module)
            flag.delete()
          }
        } else Log.info(s"${module.name}: is up to date.")
      }
    }
  }

  def needsCompile(module: Module): Boolean = {
    val output = module.output
    val sources = module.sources
    if (sources.isEmpty) {
      output.clear()
      false
    } else {
      var compile = true
      val flag = compilingFile(module)
      // A leftover marker means the last compile did not finish, so the output is wiped and
      // rebuilt.
      if (flag.exists()) output.clear()
      else {
        var lastModified = 0L
        output.traverse { file =>
          val time = file.getLastModifiedTime().toMillis
          if (time > lastModified) lastModified = time
        }
        // Example: newest output file at 1000 ms and a source at 1200 ms, so compile stays true
        // and output is cleared; with no output files the newest time stays 0.
        if (!sources.exists(_.getLastModifiedTime().toMillis > lastModified)) compile = false
        else output.clear()
      }
      compile
    }
  }

  private[compile] def compilingFile(module: Module): File = File(module.output.path + ".compiling")

  private[compile] def copyResources(source: os.io.Directory, output: os.io.Directory): Unit = Build.walk(source) { file =>
    val name = file.name
    if (!name.endsWith(".java") && !name.endsWith(".scala")) {
      val toFile = output + source.relativize(file).get
      if (toFile.exists()) {
        if (file.getLastModifiedTime().compareTo(toFile.getLastModifiedTime()) > 0) {
          toFile.delete()
          file.copyTo(toFile)
        }
      } else file.copyTo(toFile)
    }
  }

  private def application(module: Module): Unit = {
    val manifest = (module.directory / "META-INF") + "MANIFEST.MF"
    if (manifest.exists()) {
      val properties = new Properties()
      import os.io.Input._
      properties.load(manifest)
      val mainClass = properties.getProperty("Main-Class")
      if (mainClass != null) {
        val file = module.output + File(mainClass.replace('.', '/'))
        if (file.exists()) {}
      }
    }
  }

}
