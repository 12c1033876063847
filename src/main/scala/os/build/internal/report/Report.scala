/*
 * Wires the report command to a Swing window: applying it hands the build to UIReport, and
 * uiModule fills a supplied panel with a read-only dependency list.
 */
package os.build.internal.report

import javax.swing.{ JPanel, JTextArea }
import os.build.internal.{ Build, ICommand, Module }

object Report extends ICommand {
  val indentStep = 2
  var indentString = "                                        "

  override def apply(build: Build): Unit = {
    UIReport.run(build)
  }

  /**
   * Lists the module's dependencies in its panel, one per line.
   */
  def uiModule(module: Module, panel: JPanel): Unit = {
    val dependencies = new JTextArea(module.dependencies.mkString("\n"))
    dependencies.setEditable(false)
    panel.add(dependencies)
  }
}
