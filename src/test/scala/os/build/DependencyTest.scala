/*
 * Checks how Dependency.fromString reads the dependency text of project files.
 */
package os.build

import org.junit.Assert._
import org.junit.Test
import os.build.Dependency.Exclusion

class DependencyTest {

  @Test def readsDependencyText(): Unit = {
    assertEquals(
      Dependency("org.demo", "util", "1.0-SNAPSHOT", Dependency.Plugin, Seq(Exclusion("org.other", "lib"))),
      Dependency.fromString("org.demo:util ~ 1.0-SNAPSHOT (plugin) exclude(org.other:lib)"))
    // Without a colon, the group is the id up to its last dot. Here that gives org.demo, and the
    // id keeps the whole text.
    assertEquals(Dependency("org.demo", "org.demo.util", "2.1"), Dependency.fromString("org.demo.util ~ 2.1"))
    assertEquals(Dependency("guava", "guava", null), Dependency.fromString("guava"))
  }

  /**
   * This text does not parse, and the ParseError propagates to the caller.
   */
  @Test(expected = classOf[org.parboiled2.ParseError])
  def malformedDependencyThrows(): Unit = Dependency.fromString("Org.Demo ~ 1")

}
