/*
 * Shows a build in a Swing window with one tab per module, each listing that module's
 * dependencies. run schedules the setup on the event dispatch thread, which sets the system look
 * and feel and then frames a BuildPanel. BuildPanel fills each tab through a private helper that
 * calls Report.uiModule.
 */
package os.build.internal.report

import java.awt._
import java.net.URL
import javax.swing.{ ImageIcon, JFrame, JPanel, JTabbedPane, UIManager }
import os.build.internal.{ Build, Module }

object UIReport {
  /**
   * run returns at once, and the window is built later on the Swing event thread.
   */
  def run(build: Build): Unit = javax.swing.SwingUtilities.invokeLater(new Runnable() {
    override def run(): Unit = {
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch {
        case e: Exception => // keep the default look and feel
      }
      createAndShowGUI(build)
    }
  })

  private def createAndShowGUI(build: Build): Unit = {

    val frame = new JFrame(build.artifact.id)
    // Closing this window exits the whole JVM, not just the report.
    frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE)
    val newContentPane = new BuildPanel(build)
    frame.add(newContentPane, BorderLayout.CENTER)

    //Display the window.
    frame.pack()
    frame.setVisible(true)
  }

  class BuildPanel(build: Build) extends JPanel {

    val tabbedPane: JTabbedPane = new JTabbedPane()
    /**
     * One icon is shared by every tab. If the resource is missing it is null, and the tabs then
     * show no icon.
     */
    val icon: ImageIcon = createImageIcon("images/middle.gif")
    build.modules.foreach { module =>
      val panel = uiModule(module)

      tabbedPane.addTab(module.name, icon, panel, module.name)
    }
    add(tabbedPane)

    //The following line enables to use scrolling tabs.
    tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT)
  }

  private def createImageIcon(path: String): ImageIcon = {
    // A relative path resolves against BuildPanel's package on the classpath.
    val imgURL: URL = classOf[BuildPanel].getResource(path)
    if (imgURL != null) new ImageIcon(imgURL)
    else {
      System.err.println("Couldn't find file: " + path)
      null
    }
  }

  private def uiModule(module: Module): JPanel = {
    val panel: JPanel = new JPanel(false)
    // A 1x1 grid stretches the module's list to fill the whole tab.
    panel.setLayout(new GridLayout(1, 1))
    Report.uiModule(module, panel)
    panel
  }

}
