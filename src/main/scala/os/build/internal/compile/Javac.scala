/*
 * Compiles a module's Java sources with the JDK's built-in compiler, writing class files to the
 * module's output directory and resolving types against the module's classpath. Every diagnostic
 * the compiler collects is sent to the log, and a failed compilation ends in a BuildError. The
 * file manager is closed whether or not compilation succeeds.
 */
package os.build.internal.compile

import java.io.File

import javax.tools._
import os.build.internal.{BuildError, Log, Module}
import os.io._

import scala.collection.JavaConversions._

/**
 * Compile java files.
 */
object Javac {

  /**
   * Look for java files in given source directory.
   */
  def apply(sources: Directory): Unit = {
    val javafiles = sources.filter(_.name.endsWith(".java"))

    if (javafiles.isEmpty) {
      return
    }
  }

  /**
   * Compile given module.
   */
  def apply(module: Module): Unit = {
    val javafiles = module.sources.filter(_.name.endsWith(".java"))

    // A module with no Java sources returns here, before any compiler is looked up.
    if (javafiles.isEmpty) {
      return
    }

    Log.info(s"compiling ${javafiles.size} java source files...")

    val compiler     = ToolProvider.getSystemJavaCompiler
    val diagnostics  = new DiagnosticCollector[JavaFileObject]
    val fileManager  = compiler.getStandardFileManager(diagnostics, null, null)
    val compilationUnits =
      fileManager.getJavaFileObjects(javafiles.map(_.jFile).toArray: _*)
    // Classpath entries that have a file are joined with the platform separator, e.g.
    // "a.jar:b.jar" on Unix.
    val options = Seq(
      "-d",
      module.output.asString,
      "-cp",
      module.classpath.flatMap(_.file).map(_.path).mkString(File.pathSeparator)
    )
    try {
      // call() returns false when any error was reported; the messages themselves are in the
      // collector, not the return value.
      val compiled = compiler.getTask(null, fileManager, null, options, null, compilationUnits).call()
      diagnostics.getDiagnostics.foreach { diagnostic =>
        // A note, such as one on deprecated or unchecked use, has no source.
        val source = Option(diagnostic.getSource).map(s" on line ${diagnostic.getLineNumber} in " + _.toUri).getOrElse("")
        val message = s"${diagnostic.getKind}$source: ${diagnostic.getMessage(null)}"
        // Only errors go to Log.error; warnings, notes and other kinds are logged as warnings.
        if (diagnostic.getKind == Diagnostic.Kind.ERROR) Log.error(message) else Log.warn(message)
      }
      // The throw comes after logging, so every message is visible before the build stops.
      if (!compiled) {
        throw new BuildError("Compilation has errors.")
      }
    } finally {
      fileManager.close()
    }
  }
}
