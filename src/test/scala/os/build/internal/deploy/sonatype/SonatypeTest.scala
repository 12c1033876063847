package os.build.internal.deploy.sonatype

import org.junit.Assert._
import org.junit.Test

class SonatypeTest {

  @Test def keepsDevelopersWithMoreThanATenthOfTheCommits(): Unit = {
    def developer(name: String, commits: Int) = {
      val developer = Developer(name, s"$name@example.org")
      developer.commits = commits
      developer
    }
    assertEquals(Seq("ann"), Developer.onlyTopDevelopers(Seq(developer("ann", 10), developer("bob", 1))).map(_.name))
  }

  @Test def refusesScmUrlOfHttpsRemote(): Unit =
    assertTrue(SourceControl.url("https://example.org/demo/app").isBad)

}
