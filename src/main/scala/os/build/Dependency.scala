package os.build

import org.parboiled2.ParserInput
import os.build.internal.ProjectParser
import os.build.Dependency.{Core, Exclusion, Module}

import scala.language.implicitConversions

/**
 * A direct dependency to an external module.
 *
 * @param group the organisation or group that provides this module
 * @param id the unique identifier of the module within the group
 * @param version the desired version of the module
 * @param module the module context (base / core / test / plugin)
 * @param exclusions the exclusions of transitive dependencies
 */
case class Dependency(
  group: String,
  id: String,
  version: String,
  module: Module = Core,
  exclusions: Seq[Exclusion] = Nil
) {

  /**
   * Returns the text representation of this dependency.
   */
  override def toString: String = Dependency.toString(this)

}

/**
 * Defines the supporting types and constructors for dependencies.
 */
object Dependency {

  /**
   * A module that is excluded from a transitive dependency.
   *
   * @param group the organisation or group that provides this module
   * @param id the unique identifier of the module within the group
   */
  case class Exclusion(
    group: String,
    id: String
  )

  /**
   * Defines the various modules provided by a project.
   */
  sealed trait Module

  object Base extends Module

  object Plugin extends Module

  /**
   * The default module of a dependency.
   */
  object Core extends Module

  object Test extends Module

  /**
   * Parses the input as [[Dependency]].
   */
  implicit def fromString(string: String): Dependency = {
    val parser = new ProjectParser(ParserInput(string))
    // run wraps parse errors in a Try, and get rethrows them, so converting a malformed string
    // throws instead of returning a value.
    parser.dependency.run().get
  }

  /**
   * Returns the text representation of the specified dependency.
   */
  def toString(dependency: Dependency): String = {
    // For example, group "os", id "io", version "1.2" and module Test give "os#io~1.2 (test)",
    // while id "os.io" would drop the group prefix.
    val sb = new StringBuilder
    // the group is omitted when the id already starts with it
    if (!dependency.id.startsWith(dependency.group)) {
      sb ++= dependency.group
      sb += '#'
    }
    sb ++= dependency.id
    // A null version is allowed and simply leaves out the "~" part.
    if (dependency.version != null) {
      sb += '~'
      sb ++= dependency.version
    }
    // Core is the default module, so it is never written out.
    if (dependency.module != Core) {
      val name = dependency.module match {
        case Base => "base"
        case Plugin => "plugin"
        case Test => "test"
      }
      sb ++= " ("
      sb ++= name
      sb += ')'
    }
    if (dependency.exclusions.nonEmpty) {
      sb ++= " exclude("
      sb ++= dependency.exclusions.map(e => s"${e.group}:${e.id}").mkString(", ")
      sb += ')'
    }
    sb.toString()
  }

}
