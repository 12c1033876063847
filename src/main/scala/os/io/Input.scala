package os.io

import java.io.{FileInputStream, InputStream}

import scala.language.implicitConversions

/**
 * Reading files as streams; import its members for the implicit conversion.
 */
object Input {

  implicit def inputToInputStream(file: File): InputStream = new FileInputStream(file.jFile)

}
