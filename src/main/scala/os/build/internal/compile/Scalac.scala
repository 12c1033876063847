/*
 * Compiles a module's Scala sources with an embedded Scala compiler. Settings come from
 * mkSettings: compiler plugins found on the module's classpath, the output directory, and a
 * classpath that ends with that output directory. Java files are handed to the compiler alongside
 * the Scala files. A custom Reporter logs only errors, and a BuildError is thrown once the run
 * finishes with errors.
 */
package os.build.internal.compile

import scala.tools.nsc.reporters.AbstractReporter
import scala.tools.nsc.{Global, Settings}
import scala.reflect.internal.util.{BatchSourceFile, Position, StringOps}
import scala.reflect.io.AbstractFile

import os.build.internal.{BuildError, Log, Module}

/** Compile scala files.
 */
object Scalac {

  /** Compile given module using Scala compiler.
   */
  def apply(module: Module): Unit = {
    val scalafiles = module.sources.filter(_.name.endsWith(".scala"))
    // Returns when there is no Scala file, even if the module has Java files.
    if (scalafiles.isEmpty) {
      return
    }

    val settings = mkSettings(module)
    Log.info(s"compiling ${scalafiles.size} scala source files...")
    val sourceFiles =
      for {
        file <- module.sources
        // Java files are included so Scala code can refer to Java types; scalac only parses them
        // and writes no class files for them.
        if file.name.endsWith(".scala") || file.name.endsWith(".java")
      } yield new BatchSourceFile(AbstractFile.getFile(file.asString))

    val reporter = new Reporter(settings)
    val global   = new Global(settings, reporter)

    try {
      (new global.Run).compileSources(sourceFiles.toList)
    } catch {
      // A crash inside the compiler is logged and then rethrown unchanged.
      case e: Throwable =>
        Log.error(e)
        throw e
    }

    // Ordinary compile errors do not throw; they only raise the reporter's error count.
    if (reporter.hasErrors) {
      throw new BuildError("Compilation has errors.")
    }
  }

  def mkSettings(module: Module): Settings = {
    val settings = new Settings()

    settings.deprecation.value = true // enable detailed deprecation warnings
    settings.feature.value     = true // enable detailed feature warnings
    settings.g.value           = "vars" // include variable names in debugging information
    settings.target.value      = "jvm-1.8" // allow use of Java 8 output bytecode
    settings.language.value    = settings.languageFeatures.values

    // Set plugins
    settings.plugin.value = ScalacPlugin.getPlugins(module).map(_.asString)

    // Set classpath and output dir
    settings.outdir.value = module.output.asString
    // With entries "a.jar" and "b.jar" and output "out", the result is "a.jar:b.jar:out"; with no
    // entries it is just "out".
    var classpath = module.classpath.flatMap(_.file).map(_.path).mkString(java.io.File.pathSeparator)
    if (classpath.size > 0) {
      classpath += java.io.File.pathSeparator
    }
    classpath += settings.outdir.value
    settings.classpath.value = classpath

    settings
  }

  class Reporter(val settings: Settings) extends AbstractReporter {
    var shortname = false
    final val ERROR_LIMIT = 100

    override def displayPrompt(): Unit = {}

    override def display(pos: Position, msg: String, severity: Severity): Unit = {
      // Warnings and info always pass this test; errors pass until more than 100 have been
      // counted.
      if ((severity != ERROR) || severity.count <= ERROR_LIMIT) {
        val message = StringOps.trimAllTrailingSpace(Position.formatMessage(pos, msg, shortname))

        // Only errors are reported
        severity match {
          case ERROR   => Log.error(message)
          // Warnings and info are dropped, even though deprecation and feature warnings are
          // enabled in the settings.
          case WARNING =>
          case INFO    =>
        }
      }
    }
  }
}
