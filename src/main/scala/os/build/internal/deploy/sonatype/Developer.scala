/*
 * Counts commits per author email by walking the history back from HEAD with JGit, then keeps only
 * the authors whose count is above a tenth of the total.
 */
package os.build.internal.deploy.sonatype

import org.eclipse.jgit.lib.Repository
import org.eclipse.jgit.revwalk.RevWalk
import org.eclipse.jgit.lib.Constants.HEAD
import scala.collection.JavaConversions._
import scala.collection.mutable
import os.lang._

/**
 * Represents the author of a commit.
 * @param name The name.
 * @param email The email address.
 */
case class Developer(name: String, email: String) {
  var commits = 0
}

object Developer {
  def apply(git: Repository): Or[Seq[Developer], ErrorMessage] = {
    getDevelopers(git) map { developers =>
      onlyTopDevelopers(developers)
    }
  }

  def getDevelopers(git: Repository): Or[Seq[Developer], ErrorMessage] = {
    git.resolve(HEAD) match {
      case null =>
        Bad("No commits found for resolve developers.")
      case head =>
        val developers = new mutable.HashMap[String, Developer]
        val walk = new RevWalk(git)
        walk.markStart(walk.lookupCommit(head))

        walk.foreach { commit =>
          val ident = commit.getAuthorIdent
          // Keyed by email, so the first name seen for an address is kept and later commits under
          // other names count toward it.
          val developer = developers.getOrElseUpdate(ident.getEmailAddress, Developer(ident.getName, ident.getEmailAddress))
          developer.commits += 1
        }
        walk.close()

        Good(developers.values.toSeq)
    }
  }

  def onlyTopDevelopers(developers: Seq[Developer]): Seq[Developer] = {
    // Integer division: with counts 50, 40 and 5 (total 95), top is 9, so only the first two
    // remain.
    val top = developers.map(_.commits).sum / 10
    developers.filter(_.commits > top)
  }
}
