/*
 * Maps license names such as "AL2" or "MIT+" to License values holding a display name and URL,
 * giving Good on a match and Bad with a message otherwise; a trailing plus is accepted and
 * dropped.
 */
package os.build.internal.deploy.sonatype

import os.lang.{Bad, ErrorMessage, Or, Good}

class License(val name: String, val url: String) {
  override def toString: String = name
}

/**
 * Standard licenses
 */
object License {
  lazy val AGPL3 = new License("GNU Affero General Public License, Version 3", "http://www.gnu.org/licenses/agpl-3.0.txt")
  lazy val AL2 = new License("The Apache License, Version 2.0", "http://www.apache.org/licenses/LICENSE-2.0.txt")
  lazy val MIT = new License("MIT License", "http://www.opensource.org/licenses/mit-license.php")

  def apply(license: String): Or[License, ErrorMessage] = {
    // An empty string throws StringIndexOutOfBoundsException here, since charAt is called at index
    // -1.
    val plus = license.charAt(license.length - 1) == '+'
    val name = if (plus) license.substring(0, license.length - 1) else license
    try {
      // The name is looked up reflectively as a declared method and invoked with a null receiver;
      // for example "AL2+" becomes "AL2". Only NoSuchMethodException becomes Bad, quoting the
      // input with its plus.
      val method = classOf[License].getDeclaredMethod(name)
      Good(method.invoke(null).asInstanceOf[License])
    } catch {
      case _: NoSuchMethodException => Bad("Unknown license: " + license + ".")
    }
  }
}
