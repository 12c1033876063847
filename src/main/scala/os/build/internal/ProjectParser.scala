/*
 * Parses a project description into a Project using a parboiled2 grammar. The description holds an
 * id, '~' and a version, then optional license, dependencies and repositories sections in that
 * fixed order, and must end at end of input. load reads the file and runs the project rule. On
 * success it attaches the file's directory; on failure it builds a message from the file path and
 * a traced error. Each dependency entry goes through makeDependency, which fills in the default
 * group and module.
 */
package os.build.internal

import org.eclipse.aether.repository.RemoteRepository
import os.build.internal.deploy.sonatype
import os.build.{Dependency, Project}
import os.io.File
import os.lang.{Bad, ErrorMessage, Good, Or}
import org.parboiled2._

import scala.collection.immutable
import scala.util.{Failure, Success}

object ProjectParser {

  def load(file: File): Project Or ErrorMessage =
    if (file.exists()) {
      Log(s"load ${file.directory.name}") {
        val parser = new ProjectParser(ParserInput(file.readAllChars()))
        parser.project.run() match {
          case Failure(error) => Bad(parseError(file, parser, error.asInstanceOf[ParseError]))
          case Success(project: Project) =>
            // The grammar builds the Project with a null directory, so the directory is set here
            // once parsing succeeds.
            project.directory = file.directory
            Good(project)
        }
      }
    } else Bad("File not found: " + file.asString)

  /**
   * Examples: "org.foo.bar" alone gives group "org.foo" and id "org.foo.bar"; "junit" gives group
   * and id "junit"; "foo:bar" gives group "foo" and id "bar".
   */
  def makeDependency(id1: String, maybeId2: Option[String], maybeVersion: Option[String],
                     maybeModule: Option[String], maybeExclusions: Option[Seq[Dependency.Exclusion]]) = {
    val (group, id) =
      maybeId2 match {
        case None =>
          // without an explicit group, the group is the id up to its last dot
          val index = id1.lastIndexOf('.')
          ((if (index == -1) id1 else id1.substring(0, index)), id1)
        case Some(id2) =>
          (id1, id2)
      }
    // No module means Core. The match covers only the three words the Module rule accepts, so no
    // other string reaches it from the parser.
    val module =
      if (maybeModule.isEmpty) Dependency.Core
      else maybeModule.get match {
        case "base" => Dependency.Base
        case "plugin" => Dependency.Plugin
        case "test" => Dependency.Test
      }
    // A missing version is stored as null and missing exclusions as an empty Seq.
    Dependency(group, id, maybeVersion.getOrElse(null), module, maybeExclusions.getOrElse(Seq.empty))
  }

  def parseError(file: File, parser: Parser, error: ParseError): String = {
    val msg = new StringBuilder
    msg ++= file.asString
    msg += '\n'
    msg ++= parser.formatError(error, new ErrorFormatter(showTraces = true))
    msg.toString()
  }

  val WhiteSpaceChar = CharPredicate(" \n\r\t\f")
}

class ProjectParser(val input: ParserInput) extends Parser {

  import ProjectParser.{makeDependency, WhiteSpaceChar}
  import CharPredicate.{Alpha, AlphaNum, Digit, LowerAlpha}

  def project: Rule1[Project] = rule {
    WS ~ projectId ~ ws('~') ~ capture(ProjectVersion) ~ WS  ~ optional(license) ~ WS  ~ optional(dependencies) ~ WS  ~ optional(repositories) ~> {
      (id: String, version: String, maybeLicense: Option[String], maybeDeps: Option[Seq[Dependency]], maybeRepos: Option[Seq[RemoteRepository]]) =>
        val project = new Project(null, id, version)
        project.dependencies = maybeDeps.getOrElse(Seq.empty)
        project.repositories = maybeRepos.getOrElse(Seq.empty)
        // The license text is checked with sonatype.License. A Bad result fails the rule with its
        // message, so the whole parse fails; otherwise the raw license text is kept.
        maybeLicense.map(sonatype.License(_)) match {
          case Some(Bad(msg)) => fail(msg) ~ push(project)
          case _ => project.license = maybeLicense; push(project)
        }
    } ~ EOI
  }

  def projectId: Rule1[String] = rule {
    capture(Id)
  }

  def license: Rule1[String] =  rule {
    "license" ~ WS ~ capture(License)
  }

  def dependencies: Rule1[immutable.Seq[Dependency]] = rule {
    "dependencies" ~ WS ~ oneOrMore(dependency).separatedBy(ws(',')) ~ ws(';')
  }

  def dependency: Rule1[Dependency] = rule {
    // Parts follow in this order, each after the first optional: "org.foo:bar ~ 1.2 (test)
    // exclude(a:b, c:d)".
    capture(ArtifactId) ~ optional(':' ~ capture(ArtifactId)) ~ optional(ws('~') ~ capture(Version)) ~ optional(ws('(') ~ capture(Module) ~ ws(')')) ~ optional(WS ~ "exclude" ~ ws('(') ~ oneOrMore(exclusion).separatedBy(ws(',')) ~ ws(')')) ~> makeDependency _
  }

  def Module: Rule0 = rule {
    "base" | "plugin" | "test"
  }

  def exclusion: Rule1[Dependency.Exclusion] = rule {
    capture(ArtifactId) ~ ':' ~ capture(ArtifactId) ~> Dependency.Exclusion.apply _
  }

  def repositories: Rule1[immutable.Seq[RemoteRepository]] = rule {
    "repositories" ~ WS ~ oneOrMore(repository).separatedBy(ws(',')) ~ ws(';')
  }

  def repository: Rule1[RemoteRepository] = rule {
    capture(ArtifactId) ~ WS ~ "at" ~ WS ~ capture(Url) ~> { (id: String, url: String) =>
      new RemoteRepository.Builder(id, "default", url).build()
    }
  }

  def ArtifactId: Rule0 = rule {
    // Colon is not an IdCharacter, so it ends the first part and separates group from id in
    // dependencies and exclusions.
    LowerAlpha ~ zeroOrMore(IdCharacter)
  }

  def Id: Rule0 = rule {
    // Lowercase segments separated by dots, where later segments may contain hyphens, e.g.
    // "my.build-tools".
    Characters ~ zeroOrMore('.' ~ oneOrMore(LowerAlpha ++ "-"))
  }

  def ProjectVersion: Rule0 = rule {
    // Leading digit groups are followed by any trailing id characters, so "1.2.3-RC1" matches.
    Digits ~ zeroOrMore('.' ~ Digits) ~ optional(zeroOrMore(IdCharacter))
  }

  def IdCharacter: Rule0 = rule {
    AlphaNum ++ "_\\-."
  }

  def Version: Rule0 = rule {
    Digits ~ zeroOrMore(AlphaNum ++ ".\\-") ~ optional("-SNAPSHOT")
  }

  def Url: Rule0 = rule {
    "http://" ~ oneOrMore(Alpha ++ "/.")
  }

  def License: Rule0 = rule {
    // Letters optionally followed by digits and a '+', e.g. "MIT" or "GPL3+".
    oneOrMore(Alpha) ~ optional(oneOrMore(Digit) ~ optional('+'))
  }

  def Characters: Rule0 = rule {
    oneOrMore(LowerAlpha)
  }

  def Digits: Rule0 = rule {
    oneOrMore(Digit)
  }

  def ws(c: Char): Rule0 = rule {
    // Allows any whitespace around a punctuation character such as ',' or ';'.
    WS ~ c ~ WS
  }

  def WS = rule {
    zeroOrMore(WhiteSpaceChar)
  }

}
