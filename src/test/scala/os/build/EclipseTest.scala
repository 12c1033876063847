/*
 * Runs Command.eclipse on small projects and reads back the .project, .classpath and .settings
 * files it writes, as XML or by their existence.
 */
package os.build

import org.junit.Assert._
import org.junit.Test
import os.build.Fixture._

import scala.xml.XML

class EclipseTest {

  val Junit = "junit:junit ~ 4.13.2 (test)"

  /**
   * With only core and test modules, one Eclipse project at the root is expected, and it lists
   * both folders as sources.
   */
  @Test def writesOneEclipseProject(): Unit = {
    val directory = project(
      Project.FileName -> s"org.demo.eclipse ~ 1.0\ndependencies $ScalaLibrary, $Junit;\n",
      "core/App.scala" -> "object App\n",
      "test/AppTest.scala" -> "class AppTest\n"
    )
    Command.eclipse(load(directory))

    val classpath = XML.loadFile((directory + ".classpath").jFile) \ "classpathentry"
    assertEquals(Seq("core", "test"), classpath.filter(_ \@ "kind" == "src").map(_ \@ "path"))
    // Library entries are absolute jar paths in the local Maven repository. The Scala library must
    // not appear among them, although it is a dependency.
    val libraries = classpath.filter(_ \@ "kind" == "lib").map(_ \@ "path")
    assertEquals(Seq((repository / "junit" / "junit" / "4.13.2" + "junit-4.13.2.jar").jFile.getAbsolutePath),
      libraries.filter(_.contains("junit")))
    assertFalse(libraries.exists(_.contains("scala-library")))
    val natures = (XML.loadFile((directory + ".project").jFile) \\ "nature").map(_.text)
    assertTrue(natures.contains("org.scala-ide.sdt.core.scalanature"))
    assertTrue((directory / ".settings" + "org.eclipse.jdt.core.prefs").exists())
    assertTrue((directory / ".settings" + "org.scala-ide.sdt.core.prefs").exists())
  }

  /**
   * Adding a base module beside core gives each module its own Eclipse project, named after the
   * project id plus the module. Core refers to base as a src entry with the path
   * /org.demo.modules.base.
   */
  @Test def writesAProjectForEachModule(): Unit = {
    val directory = project(
      Project.FileName -> s"org.demo.modules ~ 1.0\ndependencies $Junit;\n",
      "base/Lib.java" -> "public class Lib {}\n",
      "core/App.java" -> "public class App {}\n"
    )
    Command.eclipse(load(directory))

    val base = XML.loadFile((directory / "base" + ".project").jFile)
    assertEquals("org.demo.modules.base", (base \ "name").text)
    // Base holds only Java sources, so its project gets no Scala nature.
    assertFalse((base \\ "nature").map(_.text).contains("org.scala-ide.sdt.core.scalanature"))
    val core = XML.loadFile((directory / "core" + ".classpath").jFile) \ "classpathentry"
    assertTrue(core.exists(entry => entry \@ "kind" == "src" && entry \@ "path" == "/org.demo.modules.base"))
    // The test module still gets its Scala settings file, although no test sources were written.
    assertTrue((directory / "test" / ".settings" + "org.scala-ide.sdt.core.prefs").exists())
  }

}
