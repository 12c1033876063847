package os.build
package internal
package aether

object Artifact {

  /**
   * the artifact is a plugin
   */
  def Plugin(artifact: Artifact): Artifact = artifact.copy(classifier = "plugin")

  /**
   * the pom file of a plugin
   */
  def PluginPom(artifact: Artifact): Artifact = artifact.copy(classifier = "plugin", extension = "pom")

  def PluginSources(artifact: Artifact): Artifact = artifact.copy(classifier = "plugin-sources")

  def Pom(artifact: Artifact): Artifact = artifact.copy(extension = "pom")

  def Sources(artifact: Artifact): Artifact = artifact.copy(classifier = "sources")

  implicit def fromAetherArtifact(artifact: org.eclipse.aether.artifact.Artifact): Artifact = {
    val buildArtifact = Artifact(
      group = artifact.getGroupId,
      id = artifact.getArtifactId,
      version = artifact.getVersion,
      classifier = artifact.getClassifier,
      extension = artifact.getExtension
    )
    // getFile is null until the artifact is resolved, and file then stays None.
    if(artifact.getFile != null) buildArtifact.file = Some(os.io.File.fromJFile(artifact.getFile))
    buildArtifact
  }

  implicit def toAetherArtifact(artifact: Artifact): org.eclipse.aether.artifact.Artifact = {
    // DefaultArtifact takes classifier before extension and version last, unlike the case class
    // field order.
    val aetherArtifact = new org.eclipse.aether.artifact.DefaultArtifact(
      artifact.group,
      artifact.id,
      artifact.classifier,
      artifact.extension,
      artifact.version
    )
    if(artifact.file.isEmpty) {
      aetherArtifact
    } else {
      // setFile returns a new artifact rather than changing aetherArtifact, so its result is what
      // must be returned.
      aetherArtifact.setFile(os.io.File.toJFile(artifact.file.get))
    }

  }
}

case class Artifact(group: String, id: String,
                    version: String,
                    classifier: String = "",
                    extension: String = "jar") {
  /**
   * True only for the exact, case-sensitive "-SNAPSHOT" suffix.
   */
  lazy val snapshot: Boolean = version.endsWith("-SNAPSHOT")

  override def toString: String = s"$group:$id:$version"

  /**
   * Represents the artifact as a string which can be used by the classpath resolver.
   * A "-SNAPSHOT" version suffix is replaced by a ":snapshot" marker.
   *
   * @return the string that express an Artifact
   */

  def asString: String = {
    // "-SNAPSHOT" is 9 characters, so "1.0-SNAPSHOT" gives "g:a:1.0:snapshot".
    if(version.endsWith("-SNAPSHOT")) group + ":" + id + ":" + version.substring(0, version.length - 9) + ":snapshot"
    else group + ":" + id + ":" + version
  }

  /**
   * Declared in the body, so equals, hashCode and copy ignore it; the helpers above return copies
   * with no file.
   */
  var file: Option[os.io.File] = None

} /* ends artifact */
