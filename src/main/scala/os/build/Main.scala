package os.build

import os.build.internal.Log
import os.io.File
import os.lang.{Bad, Good}

/**
 * Starts the build: loads the project file of the working directory, then applies the commands
 * named on the command line, in order. Any failure ends the program with a non-zero status.
 */
object Main {

  val commands: Map[String, Command] = Map(
    "clean" -> Command.clean,
    "compile" -> Command.compile,
    "deploy" -> Command.deploy,
    "eclipse" -> Command.eclipse,
    "install" -> Command.install,
    "report" -> Command.report,
    "test" -> Command.test
  )

  def main(args: Array[String]): Unit = {
    val project = Project.load(File(new java.io.File(Project.FileName).getAbsolutePath)) match {
      case Bad(msg) => exit(msg)
      case Good(project) => project
    }
    args.foreach { name =>
      val command = commands.getOrElse(name, exit(s"Unknown command: $name. Known commands: ${commands.keys.toSeq.sorted.mkString(", ")}."))
      try command(project) catch {
        case e: Exception => exit(Option(e.getMessage).getOrElse(e.toString))
      }
    }
  }

  private def exit(msg: String): Nothing = {
    Log.error(msg)
    sys.exit(1)
  }

}
