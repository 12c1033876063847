/*
 * Empties the build output directory inside a "clean" log block.
 */
package os.build
package internal

object Clean extends ICommand {
  override def apply(build: Build): Unit = Log("clean") {
    build.directory.clear()
  }
}
