package os.build
package internal
package aether

import os.lang.{Bad, ErrorMessage, Good, Or}

/**
 * The Authenticate object is used to extract authentication data from an xml containing server authentication
 * information like the one used by maven's settings.xml.
 */
object Authenticate {
  val file = os.io.Directory.UserHome / ".m2" / "settings.xml"

  /**
   * Retrieve the authentication information for the given repository server id
   *
   * @param serverId the server id of the repository
   * @return an Authentication retrieved from the settings.xml configuration file under the user.home/.m2
   *         directory, or an error message if it wasn't possible to extract the authentication data
   */
  def apply(serverId: String): Or[org.eclipse.aether.repository.Authentication, ErrorMessage] = {
    // A missing file is returned as Bad instead of reaching loadFile.
    if(! file.exists) return Bad(s"File not found: $file")

    val xml = scala.xml.XML.loadFile(os.io.Directory.toJFile(file))

    // Only a found (user, password) pair is built into an Authentication; a Bad passes through
    // unchanged.
    apply(serverId, xml) map { case (user, pwd) =>
      (new org.eclipse.aether.util.repository.AuthenticationBuilder).addUsername(user).addPassword(pwd).build
    }
  }

  /**
   * Retrieve the authentication information for the given repository server id from the given xml data
   * representing the contents of a settings.xml file
   *
   * @param serverId the server id of the repository
   * @param xml the xml containing the settings.xml information
   * @return a tuple (username, password) retrieved from the xml information, or an error message
   *         if it wasn't possible to extract the authentication data
   */
  def apply(serverId: String, xml: scala.xml.Elem): Or[(String, String), ErrorMessage] = {
    (xml \ "servers" \ "server").find{ server =>
      val id = (server \ "id")
      // The first server whose trimmed id equals serverId is used, so later entries with the same
      // id are ignored; the match is case-sensitive.
      id != null && id.length > 0 && id.text.trim == serverId
    } match {
      case None => Bad(s"settings.xml: $serverId server not found.")
      case Some(server) =>

        // Username is checked first, so when both elements are missing only the username error is
        // reported.
        for {
          user <- text(server, "username")
          password <- text(server, "password")
        } yield (user, password)

    } /* ends match */
  }

  /**
   * The trimmed text of the child element `id` of the given server node, or an error message
   * if the element is missing or empty
   */
  private def text(nodeSeq: scala.xml.Node, id: String) = {
    val node = (nodeSeq \ id)
    // An empty NodeSeq means there is no such child, while an element that is present but empty
    // gets the separate message below.
    if(node.isEmpty) Bad(s"settings.xml\\server: $id element not found.")
    else {
      val text = node.text
      if(text == null || text.length == 0) Bad(s"settings.xml\\server: $id element is empty")
      else Good(text.trim)
    }
  }

} /* ends Authenticate */
