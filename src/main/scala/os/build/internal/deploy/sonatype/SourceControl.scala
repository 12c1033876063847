/*
 * Builds Sonatype SCM metadata from a Git origin remote. The repository overload reads the remote
 * URL, and the string overload uses scm:git:<remote> for both connections. It also derives an
 * https URL by parsing an SSH-style remote with a parboiled2 grammar, and any failure comes back
 * as Bad.
 */
package os.build.internal.deploy.sonatype

import os.lang._
import org.eclipse.jgit.lib.Repository
import org.parboiled2._

import scala.util.{Success, Failure, Try}

/** source control management (SCM) metadata, as defined by sonatype.
  */
case class SourceControl(connection: String, developerConnection: String, url: String)
object SourceControl {
  def apply(repository: Repository): Or[SourceControl, ErrorMessage] = {
    val remote = repository.getConfig.getString("remote", "origin", "url")
    // getString yields null when origin has no url entry.
    if (remote == null) Bad("scm: Git remote not configured.")
    else SourceControl(remote)
  }

  def apply(remote: String): Or[SourceControl, ErrorMessage] = {
    val connection = s"scm:git:$remote"
    SourceControl.url(remote).map { url => SourceControl(connection, connection, url) }
  }

  def url(remote: String): Or[String, ErrorMessage] =
    SourceControl.parseUrl(remote) match {
      case Failure(error) => Bad(error.getMessage)
      case Success(SourceControl.Url(host, path)) => Good(s"https://${host}/${path}")
    }

  def parseUrl(remote: String): Try[Url] = {
    val p = new RemoteParser(remote)
    p.url.run()
  }

  case class Url(host: String, path: String)

  /** Parses SSH-style remotes of the form `git@host:path`. */
  class RemoteParser(val input: ParserInput) extends Parser {
    /**
     * Remotes not starting with git@, such as https ones, fail here and end as Bad.
     */
    def url: Rule1[Url] = rule { "git@" ~ capture(Host) ~ ':' ~ capture(Path) ~> Url.apply _ }

    def Host = rule { oneOrMore(CharPredicate.AlphaNum ++ CharPredicate(".-_")) }
    def Path = rule { oneOrMore(CharPredicate.AlphaNum ++ CharPredicate("/-_")) }
  }
}
