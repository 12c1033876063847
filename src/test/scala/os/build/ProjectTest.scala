/*
 * Loads project files through Project.load. It checks the parsed id, version, license,
 * dependencies and repositories, and the Bad messages for an unknown license, a syntax error and a
 * missing file.
 */
package os.build

import org.junit.Assert._
import org.junit.Test
import os.build.Fixture._
import os.lang.Bad

class ProjectTest {

  @Test def loadsProjectFile(): Unit = {
    val project = load(Fixture.project(Project.FileName ->
      s"""org.demo.app ~ 1.2
         |license AL2+
         |dependencies $ScalaLibrary, org.demo.util ~ 3.0 (test);
         |repositories local at http://repo.example.org/maven;
         |""".stripMargin))
    assertEquals("org.demo.app", project.id)
    assertEquals("1.2", project.version)
    assertEquals(Some("AL2+"), project.license)
    // org.demo.util has no colon, so its group org.demo is taken from the id, and (test) sets its
    // scope.
    assertEquals(Seq(
      Dependency("org.scala-lang", "scala-library", "2.11.12"),
      Dependency("org.demo", "org.demo.util", "3.0", Dependency.Test)
    ), project.dependencies)
    assertEquals("http://repo.example.org/maven", project.repositories.head.getUrl)
  }

  @Test def reportsBadProjectFiles(): Unit = {
    val directory = Fixture.project(Project.FileName -> "org.demo ~ 1.0\nlicense FOO\n")
    // Binding the Bad pattern fails the test with a MatchError if loading succeeds.
    val Bad(unknownLicense) = Project.load(directory + Project.FileName)
    assertTrue(unknownLicense, unknownLicense.contains("Unknown license: FOO."))

    (directory + Project.FileName).write("org.demo 1.0\n")
    val Bad(malformed) = Project.load(directory + Project.FileName)
    assertTrue(malformed, malformed.startsWith((directory + Project.FileName).asString + "\n"))
    // The message starts with the file path on its own line. Column 10 points at the version 1.0,
    // which follows org.demo and a space but no ~.
    assertTrue(malformed, malformed.contains("(line 1, column 10)"))

    val Bad(missing) = Project.load(directory + "none")
    assertEquals("File not found: " + (directory + "none").asString, missing)
  }

}
