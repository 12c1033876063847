/*
 * Packs a module's compiled output directory into a jar at the module's artifact file, adding the
 * module's META-INF/MANIFEST.MF when that file exists.
 */
package os.build.internal.compile

import os.build.internal.Module

import org.codehaus.plexus.archiver.jar.JarArchiver

object Archive {

  import os.io.Directory._

  def apply(module: Module): Unit = {
    val jar = module.file(module.artifact)
    val archiver = new JarArchiver()
    archiver.setDestFile(jar)
    archiver.addDirectory(module.output)

    val manifest = (module.directory / "META-INF") + "MANIFEST.MF"
    if (manifest.exists()) archiver.setManifest(manifest)

    archiver.createArchive()
  }

}
