/*
 * A build command whose apply does nothing with the given build.
 */
package os.build.internal

object Settings extends ICommand {

  override def apply(build: Build): Unit = {

  }
}
