/*
 * Runs Command.deploy against the file repositories named by the sonatype.releases and
 * sonatype.snapshots properties, with credentials written into the Maven settings.xml in the user
 * home. A snapshot must arrive unsigned. A release, built in a git repository with two commits and
 * an SSH remote, must arrive signed, with its POM completed from the license, the commit authors
 * and the remote. The last test checks that each refusal comes before the build folder is cleaned
 * or anything is sent.
 */
package os.build

import org.eclipse.jgit.api.Git
import org.junit.Assert._
import org.junit.Test
import os.build.Fixture._
import os.io.{Directory, File}

import scala.sys.process._
import scala.xml.XML

/**
 * Deploys to the file: repositories under target/sonatype that the build's system properties name.
 */
class DeployTest {

  /**
   * This is the real file in the user home, shared by all tests, so each test writes or deletes it
   * before it deploys.
   */
  val settings: File = Directory.UserHome / ".m2" + "settings.xml"
  val releases: Directory = Directory(sys.props("sonatype.releases").stripPrefix("file://"))
  val snapshots: Directory = Directory(sys.props("sonatype.snapshots").stripPrefix("file://"))

  def writeSettings(server: String): Unit =
    settings.write(s"<settings><servers><server><id>$server</id><username>me</username><password>secret</password></server></servers></settings>")

  def sources(project: String): Seq[(String, String)] =
    Seq(Project.FileName -> project, "core/demo/App.scala" -> "package demo\nobject App\n")

  @Test def deploysSnapshotWithoutSignatures(): Unit = {
    writeSettings("sonatype")
    Command.deploy(load(Fixture.project(sources(s"org.demo.snap ~ 1.0-SNAPSHOT\ndependencies $ScalaLibrary;\n"): _*)))
    val names = (snapshots / "org" / "demo" / "org.demo.snap" / "1.0-SNAPSHOT").jFile.list().toSeq
    Seq(".pom", ".jar", "-sources.jar").foreach(end => assertTrue(end, names.exists(_.endsWith(end))))
    // No .asc signature files may be written for a snapshot.
    assertFalse(names.exists(_.endsWith(".asc")))
  }

  @Test def deploysSignedReleaseWithCompletedPom(): Unit = {
    writeSettings("sonatype")
    val gnupg = Directory(sys.env("GNUPGHOME"))
    // A key with an empty passphrase is generated only when GNUPGHOME is missing, so later runs
    // reuse it. A non-zero exit of gpg2 fails the test.
    if (!gnupg.exists()) {
      gnupg.create()
      assertEquals(0, Seq("gpg2", "--batch", "--passphrase", "", "--quick-gen-key", "Test <test@example.org>", "ed25519", "sign", "never").!)
    }
    val directory = Fixture.project(sources(s"org.demo.release ~ 1.0\nlicense MIT\ndependencies $ScalaLibrary;\n"): _*)
    val git = Git.init().setDirectory(directory.jFile).call()
    git.add().addFilepattern(".").call()
    git.commit().setAuthor("Ann Dev", "ann@example.org").setMessage("First").call()
    (directory / "core" / "demo" + "Lib.scala").write("package demo\nobject Lib\n")
    git.add().addFilepattern(".").call()
    git.commit().setAuthor("Bob Dev", "bob@example.org").setMessage("Second").call()
    git.getRepository.getConfig.setString("remote", "origin", "url", "git@example.org:demo/app")
    git.getRepository.getConfig.save()

    Command.deploy(load(directory))

    val released = releases / "org" / "demo" / "org.demo.release" / "1.0"
    val pom = XML.loadFile((released + "org.demo.release-1.0.pom").jFile)
    // The short license name MIT from the project file must appear in full in the POM.
    assertEquals("MIT License", (pom \ "licenses" \ "license" \ "name").text)
    // Each author made one of the two commits, which is well above the one-tenth threshold tested
    // in SonatypeTest, so both are listed as developers.
    assertEquals(Set("Ann Dev", "Bob Dev"), (pom \ "developers" \ "developer").map(d => (d \ "name").text).toSet)
    assertEquals("https://example.org/demo/app", (pom \ "scm" \ "url").text)
    Seq(".pom", ".jar", "-sources.jar", "-javadoc.jar").foreach { end =>
      assertTrue(end, (released + s"org.demo.release-1.0$end").exists())
      assertTrue(end, (released + s"org.demo.release-1.0$end.asc").exists())
    }
  }

  /**
   * Checks three refusals in turn: a snapshot dependency, a missing settings.xml, and settings
   * without a sonatype server. Each message is printed rather than thrown, the marker in .build
   * must survive, and nothing may reach the snapshot repository.
   */
  @Test def refusesBeforeCleaningOrSending(): Unit = {
    val directory = Fixture.project(sources(s"org.demo.refused ~ 1.0-SNAPSHOT\ndependencies org.demo.lib ~ 2.0-SNAPSHOT;\n"): _*)
    val marker = directory / ".build" + "marker"
    marker.write("kept")
    def deploy(): String = output(Command.deploy(load(directory)))

    writeSettings("sonatype")
    assertTrue(deploy().contains("Snapshot dependency in classpath: org.demo.lib % 2.0-SNAPSHOT"))
    (directory + Project.FileName).write("org.demo.refused ~ 1.0-SNAPSHOT\n")
    settings.delete()
    assertTrue(deploy().contains("File not found: " + settings.asString))
    writeSettings("other")
    assertTrue(deploy().contains("settings.xml: sonatype server not found."))

    assertTrue(marker.exists())
    assertFalse((snapshots / "org" / "demo" / "org.demo.refused").exists())
  }

}
