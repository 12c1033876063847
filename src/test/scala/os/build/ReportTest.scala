/*
 * Builds the Swing report panel for a project and checks that it shows one tab per module, each
 * listing that module's dependencies.
 */
package os.build

import javax.swing.{JPanel, JTextArea}

import org.junit.Assert._
import org.junit.Test
import os.build.Fixture._
import os.build.internal.Build
import os.build.internal.report.UIReport

class ReportTest {

  @Test def listsEachModuleInItsTab(): Unit = {
    val directory = project(
      Project.FileName -> s"org.demo.report ~ 1.0\ndependencies $ScalaLibrary, junit:junit ~ 4.13.2 (test);\n",
      "core/App.scala" -> "object App\n"
    )
    val tabs = new UIReport.BuildPanel(new Build(load(directory))).tabbedPane
    // Each tab is expected to be a JPanel whose first component is a text area with one dependency
    // per line.
    def dependencies(tab: Int) =
      tabs.getComponentAt(tab).asInstanceOf[JPanel].getComponent(0).asInstanceOf[JTextArea].getText.split("\n").toSeq

    assertEquals(Seq("core", "test"), (0 until tabs.getTabCount).map(tabs.getTitleAt))
    assertEquals(Seq("org.scala-lang#scala-library~2.11.12"), dependencies(0))
    // The test tab shows junit with its scope and the core module as an internal dependency. The
    // core tab shows the Scala library in group#id~version form.
    assertEquals(Seq("junit~4.13.2 (test)", "org.demo.report.core~1.0"), dependencies(1))
    assertNotNull(tabs.getIconAt(0))
  }

}
