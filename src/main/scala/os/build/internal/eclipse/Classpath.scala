package os.build.internal.eclipse

import os.build.internal.Module
import os.build.internal.aether.Aether
import os.build.internal.aether.Artifact
import os.io.File
import scala.util.Success
import scala.xml.Elem
import scala.xml.Node

object Classpath {
  val Output = ".bin"

  def apply(module: Module): Elem = {
    val scoped = isScoped(module.build)

    <classpath>
      <classpathentry kind="con" path="org.eclipse.jdt.launching.JRE_CONTAINER/org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType/JavaSE-1.8"/>
      {if(isScalaModule(module)) <classpathentry kind="con" path="org.scala-ide.sdt.launching.SCALA_CONTAINER"/>}
      {if(scoped) <classpathentry kind="src" excluding=".*|.settings/|.bin/"/> else <classpathentry kind="src" path="core"/> ++ <classpathentry kind="src" path="test"/>}
      <classpathentry kind="output" path={Output}/>
      {
        val entries = new scala.collection.mutable.ArrayBuffer[Node]

        module.classpath.foreach{artifact =>
          if(artifact.id != "scala-library" && artifact.id != "scala-reflect") {
            if(artifact.id != module.artifact.id) {
              if(module.build.modules.exists(_.artifact.id == artifact.id)) {
                // In project dependency
                if(scoped) {
                  entries += {
                    <classpathentry kind="src" path={"/" + artifact.id}/>
                  }
                }

              } else {
                entries += libEntry(module.build.aether, artifact)
              }
            }
          }
        }
        entries
      }
    </classpath>
  }

  def libEntry(aether: Aether, artifact: Artifact): Elem = {
    val file = artifact.file.get

    aether.resolve(artifact.copy(classifier = "sources")) match {
      case Success(source) =>
        <classpathentry kind="lib" path={File.toJFile(file).getAbsolutePath} sourcepath={File.toJFile(source).getAbsolutePath}/>
      case _ =>
        <classpathentry kind="lib" path={File.toJFile(file).getAbsolutePath}/>
    }
  }
}
