/*
 * Wraps each build step as a function of a project, and exposes one command per step. Every
 * command except test passes the project straight to an internal implementation; test only logs an
 * error.
 */
package os.build

import os.build.internal.{Clean, Install, Log}
import os.build.internal.compile.Compile
import os.build.internal.deploy.Deploy
import os.build.internal.eclipse.Eclipse
import os.build.internal.report.Report

/**
 * A command that can be applied to a [[Project]].
 */
trait Command {

  def apply(project: Project): Unit

}

/**
 * Predefined build commands.
 */
object Command {

  /**
   * Lazy, so each command object is created on first access and then reused.
   */
  lazy val clean: Command = new Command {
    def apply(project: Project): Unit = Clean(project)
  }
  lazy val compile: Command = new Command {
    def apply(project: Project): Unit = Compile(project)
  }
  lazy val deploy: Command = new Command {
    def apply(project: Project): Unit = Deploy(project)
  }
  lazy val eclipse: Command = new Command {
    def apply(project: Project): Unit = Eclipse(project)
  }
  lazy val install: Command = new Command {
    def apply(project: Project): Unit = Install(project)
  }
  lazy val report: Command = new Command {
    def apply(project: Project): Unit = Report(project)
  }
  lazy val test: Command = new Command {
    // Ignores the project and only logs an error.
    def apply(project: Project): Unit = Log.error("Test command not implemented yet!")
  }

}
