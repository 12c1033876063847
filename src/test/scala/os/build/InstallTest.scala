/*
 * Runs Command.install and reads back what lands in ~/.m2/repository: the POM, the main and
 * sources jars, and the separate plugin POM and jars. It also reads the classpath.xml written into
 * the core output folder.
 */
package os.build

import org.junit.Assert._
import org.junit.Test
import os.build.Fixture._
import os.build.internal.{Build, Install}

import scala.xml.XML

class InstallTest {

  @Test def installsPomJarsAndPlugin(): Unit = {
    val directory = project(
      Project.FileName -> s"org.demo.installed ~ 1.0\ndependencies $ScalaLibrary (base), junit:junit ~ 4.13.2;\n",
      "base/lib/Lib.scala" -> "package lib\nobject Lib { def one = 1 }\n",
      "core/app/App.scala" -> "package app\nobject App extends scala.App { println(lib.Lib.one) }\n",
      "core/META-INF/MANIFEST.MF" -> "Manifest-Version: 1.0\nMain-Class: app.App\n",
      "plugin/plug/Plug.scala" -> "package plug\nobject Plug { def two = lib.Lib.one + 1 }\n"
    )
    Command.install(load(directory))

    val installed = repository / "org" / "demo" / "org.demo.installed" / "1.0"
    val pom = XML.loadFile((installed + "org.demo.installed-1.0.pom").jFile)
    // Only the two external dependencies appear in the POM, in project-file order. The base module
    // is packed into the main jar instead of being listed.
    assertEquals(Seq("scala-library", "junit"), (pom \\ "dependency" \ "artifactId").map(_.text))

    val jar = entries(installed + "org.demo.installed-1.0.jar")
    assertTrue(jar.toString, Set("lib/Lib.class", "app/App.class", "META-INF/classpath.xml").subsetOf(jar))
    // Plugin classes stay out of the main jar and go into the -plugin artifacts.
    assertFalse(jar.contains("plug/Plug.class"))
    assertTrue(entries(installed + "org.demo.installed-1.0-sources.jar").contains("app/App.scala"))

    val classpath = XML.loadFile((directory / ".build" / "bin" / "core" / "META-INF" + "classpath.xml").jFile)
    // classpath.xml lists the resolved classpath with transitive entries. hamcrest-core comes in
    // with junit, and the base module appears as org.demo.installed.base.
    assertEquals(Set("scala-library", "junit", "hamcrest-core", "org.demo.installed.base"),
      (classpath \ "artifact").map(_ \@ "id").toSet)

    val pluginPom = XML.loadFile((installed + "org.demo.installed-1.0-plugin.pom").jFile)
    // The plugin POM depends only on the project's own main artifact.
    assertEquals(Seq("org.demo.installed"), (pluginPom \\ "dependency" \ "artifactId").map(_.text))
    assertTrue(entries(installed + "org.demo.installed-1.0-plugin.jar").contains("plug/Plug.class"))
    assertTrue(entries(installed + "org.demo.installed-1.0-plugin-sources.jar").contains("plug/Plug.scala"))
  }

  /**
   * org.demo.application only starts with the project id org.demo.app. It must stay in the
   * resolved dependencies rather than be taken for one of the project's own modules.
   */
  @Test def pomKeepsDependenciesNamedLikeTheProject(): Unit = {
    val build = new Build(load(project(Project.FileName -> "org.demo.app ~ 1.0\ndependencies org.demo.application ~ 2.0;\n")))
    assertEquals(Seq("org.demo.application"), Install.resolveDependencies(build).map(_.id))
  }

}
