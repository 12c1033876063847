/*
 * Compiles a project whose plugin module holds a scalac compiler plugin, and checks that the test
 * module is compiled with that plugin active.
 */
package os.build

import org.junit.Assert._
import org.junit.Test
import os.build.Fixture._

class ScalacPluginTest {

  /**
   * A compiler plugin that writes the name of each source it sees into the output folder.
   */
  val Plugin =
    """package plug
      |
      |import scala.tools.nsc.{Global, Phase}
      |import scala.tools.nsc.plugins.{Plugin, PluginComponent}
      |
      |class Seen(val global: Global) extends Plugin {
      |  val name = "seen"
      |  val description = "writes the name of each source"
      |  val components = List[PluginComponent](Component)
      |  object Component extends PluginComponent {
      |    val global: Seen.this.global.type = Seen.this.global
      |    val runsAfter = List("parser")
      |    val phaseName = "seen"
      |    def newPhase(prev: Phase) = new global.GlobalPhase(prev) {
      |      def name = phaseName
      |      def apply(unit: global.CompilationUnit): Unit = java.nio.file.Files.write(
      |        java.nio.file.Paths.get(global.settings.outdir.value, "seen.txt"), unit.source.file.name.getBytes)
      |    }
      |  }
      |}
      |""".stripMargin

  /**
   * The plugin phase runs after parser and writes each compilation unit's file name to seen.txt in
   * the output folder. Each unit overwrites the file, so with one test source it must hold exactly
   * AppTest.scala.
   */
  @Test def compilesTestSourcesWithThePlugin(): Unit = {
    // scala-compiler is marked (plugin) so the plugin can compile against the nsc API.
    // scalac-plugin.xml names plug.Seen as the class scalac loads.
    val directory = project(
      Project.FileName -> "org.demo.plugged ~ 1.0\ndependencies org.scala-lang:scala-compiler ~ 2.11.12 (plugin);\n",
      "plugin/plug/Seen.scala" -> Plugin,
      "plugin/scalac-plugin.xml" -> "<plugin><name>seen</name><classname>plug.Seen</classname></plugin>",
      "test/app/AppTest.scala" -> "package app\nclass AppTest\n"
    )
    Command.compile(load(directory))
    assertEquals("AppTest.scala", new String((directory / ".build" / "bin" / "test" + "seen.txt").readAllBytes))
  }

}
