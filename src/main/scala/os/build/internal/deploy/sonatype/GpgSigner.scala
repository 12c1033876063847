package os.build.internal.deploy.sonatype

import java.util.Locale

import os.build.internal.BuildError
import os.io.File

import scala.sys.process._

/**
 * This is a wrapper for running gpg commands
 */
class GpgSigner {

  /**
   * Create a detached ascii signature file for the given file
   *
   * @param file File to sign
   * @return Signature file
   */
  def sign(file: File): File = {
    val signature = file.parent + (file.name + GpgSigner.SignatureExtension)
    // gpg runs with --no-tty, so it cannot ask before overwriting; any leftover signature is
    // removed first.
    if (signature.exists()) signature.delete()
    if (Seq(GpgSigner.gpg, "--armor", "--detach-sign", "--no-tty", "--output", signature.asString, file.asString).! != 0) {
      throw new BuildError(s"gpg could not sign ${file.asString}.")
    }
    signature
  }

}

object GpgSigner {
  val SignatureExtension: String = ".asc"

  lazy val gpg = {
    val osName = System.getProperty("os.name").toLowerCase(Locale.US)
    // Chosen once per JVM, on first use.
    if (osName.startsWith("windows")) "gpg.exe" else "gpg2"
  }
}
