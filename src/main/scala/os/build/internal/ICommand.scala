/*
 * Wraps a Project in a fresh Build, then runs the abstract overload.
 */
package os.build
package internal

abstract class ICommand {
  def apply(project: Project): Unit = {
    val build = new Build(project)
    apply(build)
  }
  def apply(build: Build): Unit
}
