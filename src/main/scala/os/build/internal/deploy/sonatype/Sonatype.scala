package os.build
package internal
package deploy.sonatype

import org.codehaus.plexus.archiver.jar.JarArchiver
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.deployment.DeployRequest
import os.build.internal.aether.Artifact
import os.io.{File, Input}
import os.lang._
import scala.collection.JavaConversions._
import scala.xml.{Elem, NodeSeq}

object Sonatype extends deploy.Host {
  val id = "sonatype"

  /**
   * The system properties sonatype.releases and sonatype.snapshots point the deploy elsewhere,
   * for example at a file: repository on this machine.
   */
  val Releases = System.getProperty("sonatype.releases", "https://oss.sonatype.org/service/local/staging/deploy/maven2/")
  val Snapshots = System.getProperty("sonatype.snapshots", "https://oss.sonatype.org/content/repositories/snapshots/")

  override def getUrl(artifact: Artifact): String = {
    if (artifact.snapshot)
      Snapshots
    else
      Releases
  }

  override def beforeDeploy(build: Build, request: DeployRequest): Unit = {
    if (build.artifact.snapshot) return

    createPomRequirements(build.project) match {
      case Bad(error) =>
        throw new Exception(error)

      case Good(requirements) =>
        updatePom(build, Artifact.Pom(build.artifact), requirements)
        addJavadoc(build, build.artifact.copy(classifier = "javadoc"), request)

        if (build.plugin.isDefined) {
          updatePom(build, Artifact.PluginPom(build.artifact), requirements)
          addJavadoc(build, build.artifact.copy(classifier = "plugin-javadoc"), request)
        }

        val signer = new GpgSigner
        val signed = request.getArtifacts.map { artifact =>
          val signedFile = signer.sign(File.fromJFile(artifact.getFile))
          new DefaultArtifact(
            artifact.getGroupId,
            artifact.getArtifactId,
            artifact.getClassifier,
            artifact.getExtension + GpgSigner.SignatureExtension,
            artifact.getVersion,
            null,
            File.toJFile(signedFile)
          )
        }

        signed.foreach(request.addArtifact)
    }
  }

  override def afterDeploy(build: Build): Unit = {
    if (build.artifact.snapshot) return

    Log.info("Go to https://oss.sonatype.org/ for complete release stage: Sign in -> Staging Repositories")
  }

  def createPomRequirements(project: Project): Or[NodeSeq, ErrorMessage] = {
    if (project.license.isEmpty) return Bad("Declare project license.")

    License(project.license.get).flatMap { license =>
      Git(project.directory).flatMap { repository =>
        Developer(repository).flatMap { developers =>
          SourceControl(repository).map { scm =>
        <name>{project.id}</name> ++
        <description>README</description> ++
        <url>{scm.url}</url> ++
        <licenses>
          <license>
            <name>{license.name}</name>
            <url>{license.url}</url>
          </license>
        </licenses> ++
        <developers>
          {for (developer <- developers) yield <developer><name>{developer.name}</name><email>{developer.email}</email></developer>}
        </developers> ++
        <scm>
          <connection>{scm.connection}</connection>
          <developerConnection>{scm.developerConnection}</developerConnection>
          <url>{scm.url}</url>
        </scm>
          }
        }
      }
    }
  }

  def updatePom(build: Build, artifact: Artifact, requirements: NodeSeq): Unit = {
    val file = build.file(artifact)
    val pom = updatePom(xml.XML.load(Input.inputToInputStream(file)), requirements)
    Xml.write(file, pom)
  }

  // Replaces the pom's children that share a label with a requirement by the requirements
  def updatePom(pom: Elem, requirements: NodeSeq): Elem = {
    val children = pom.child.filter(node => !requirements.exists(_.label == node.label)) ++ requirements
    pom.copy(child = children)
  }

  def addJavadoc(build: Build, artifact: Artifact, request: DeployRequest): Unit = {
    val file = build.file(artifact)

    if (!file.exists()) {
      val javadoc = build.directory + ".javadoc"

      if (!javadoc.exists()) {
        javadoc.write("Use source artifact.")
      }

      val archiver = new JarArchiver
      archiver.setDestFile(File.toJFile(file))
      archiver.addFile(File.toJFile(javadoc), "README")
      archiver.createArchive()
    }

    artifact.file = Some(file)

    request.addArtifact(Artifact.toAetherArtifact(artifact))
  }
}
