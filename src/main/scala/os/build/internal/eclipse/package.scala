/*
 * Tests whether any classpath entry of a module has id scala-library, and whether a build has a
 * base or plugin.
 */
package os.build.internal

package object eclipse {

  def isScalaModule(module: Module): Boolean =
    module.classpath.exists(_.id == "scala-library")

  def isScoped(build: Build): Boolean = build.base.nonEmpty || build.plugin.nonEmpty
}
