package os.build.internal.compile

import java.util.zip.ZipFile

import org.objectweb.asm.{ClassReader, ClassVisitor}
import org.objectweb.asm.Opcodes._

import os.build.internal.Module
import os.io._

/** Build Scala compiler plugin.
 */
object ScalacPlugin {

  val PluginXML = "scalac-plugin.xml"

  /** Finalize Scalac plugin build step. */
  def apply(module: Module): Unit = {
    // Inspect all compiled classes of the module
    module.output.traverse { file =>
      if (file.name.endsWith(".class")) {
        visitClass(file.readAllBytes)
      }
    }
  }

  /** Returns list of plugin classpath entries */
  def getPlugins(module: Module): List[File] = module.classpath.flatMap(_.file).filter(isPlugin).toList

  /** Returns true if given classpath is a Scalac compiler plugin */
  def isPlugin(file: File): Boolean =
    // A missing file returns false without trying to open it.
    if (file.exists()) {
      val zip = new ZipFile(File.toJFile(file))
      // True only when the plugin descriptor sits at the archive root.
      try zip.getEntry(PluginXML) != null
      finally zip.close
    } else {
      false
    }

  // ASM Class Visitor to inspect content of class files ------------------------
  private def visitClass(bytes: Array[Byte]): Unit = {
    val visitor = new PluginVisitor
    val reader  = new ClassReader(bytes)
    // Flags of 0 parse the whole class, including code and debug information.
    reader.accept(visitor, 0)
  }

  /**
   * Returning null from visitField skips each field's annotations and attributes.
   */
  class PluginVisitor extends ClassVisitor(ASM5) {
    override def visitField(
        access: Int,
        name: String,
        desc: String,
        signature: String,
        value: Object
    ): Null = null

  }
}
