/*
 * Tests the Sonatype deploy helpers: keeping developers by their share of commits, deriving the
 * scm URL from a git remote, and signing failure.
 */
package os.build.internal.deploy.sonatype

import org.junit.Assert._
import org.junit.Test
import os.build.internal.BuildError
import os.io.File
import os.lang.Good

class SonatypeTest {

  @Test def keepsDevelopersWithMoreThanATenthOfTheCommits(): Unit = {
    def developer(name: String, commits: Int) = {
      val developer = Developer(name, s"$name@example.org")
      developer.commits = commits
      developer
    }
    // The first developer has 10 of 11 commits. The second has 1, about 9 percent, so only the
    // first passes the more-than-a-tenth rule.
    assertEquals(Seq("ann"), Developer.onlyTopDevelopers(Seq(developer("ann", 10), developer("bob", 1))).map(_.name))
  }

  @Test def readsScmUrlOfSshRemoteOnly(): Unit = {
    assertEquals(Good("https://my-host.example.org/my_team/my-app"), SourceControl.url("git@my-host.example.org:my_team/my-app"))
    assertTrue(SourceControl.url("https://example.org/demo/app").isBad)
  }

  @Test(expected = classOf[BuildError])
  def failedSignatureThrows(): Unit = new GpgSigner().sign(File("target/none"))

}
