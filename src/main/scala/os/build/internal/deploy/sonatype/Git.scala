/*
 * Opens the JGit repository in the directory's .git folder, or returns Bad naming that path when
 * the folder does not exist.
 */
package os.build.internal.deploy.sonatype

import org.eclipse.jgit.lib.Repository
import org.eclipse.jgit.storage.file.FileRepositoryBuilder
import os.io._
import os.lang._

object Git {
  def apply(directory: Directory): Or[Repository, ErrorMessage] = {
    val gitDir = directory / ".git"
    if (gitDir.exists) {
      Good(new FileRepositoryBuilder().setGitDir(gitDir).readEnvironment().build())
    } else {
      Bad(s"Git repository not found: $gitDir")
    }
  }
}
