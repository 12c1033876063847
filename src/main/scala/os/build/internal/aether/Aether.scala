/*
 * Resolves and collects Maven artifacts through the Eclipse Aether repository system, letting
 * modules of the current build stand in for remote artifacts. One lazily built repository system
 * in the companion object is shared by every instance. Each call to collectDependencies or resolve
 * opens a fresh session from newSession, which logs remote transfers, stores downloads under the
 * user's .m2 repository and installs a BuildWorkspaceReader. That reader matches requested
 * artifacts to build modules by artifact id and, for pom requests, writes a generated POM when the
 * file is absent or older than the project configuration.
 */
package os.build.internal.aether

import java.util.{ArrayList, Collections}

import org.apache.maven.repository.internal.MavenRepositorySystemUtils
import org.apache.maven.wagon.Wagon
import org.apache.maven.wagon.providers.ssh.jsch.ScpWagon
import org.apache.maven.wagon.providers.ssh.knownhost.FileKnownHostsProvider
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.artifact.{Artifact => AetherArtifact}
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.connector.basic.BasicRepositoryConnectorFactory
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.impl.DefaultServiceLocator
import org.eclipse.aether.repository.{LocalRepository, WorkspaceReader, WorkspaceRepository, RemoteRepository}
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.spi.connector.RepositoryConnectorFactory
import org.eclipse.aether.spi.connector.transport.TransporterFactory
import org.eclipse.aether.transfer.{AbstractTransferListener, TransferEvent}
import org.eclipse.aether.transport.file.FileTransporterFactory
import org.eclipse.aether.transport.http.HttpTransporterFactory
import org.eclipse.aether.transport.wagon.{WagonProvider, WagonTransporterFactory}
import os.build.internal.{Xml, Log, Build, Module}
import os.build.Project
import os.io._

import scala.util.{Try, Success, Failure}

class Aether(build: Build) {

  import Aether._

  def collectDependencies(
    artifact: Artifact,
    repositories: Seq[RemoteRepository] = DefaultRemotes
  ) = {

    val collectRequest = new CollectRequest()
    // The root dependency has a null scope, and the request lists the given repositories followed
    // by the default remotes.
    collectRequest setRoot new Dependency(artifact, null)
    collectRequest setRepositories toArrayList(repositories)

    // The collect result is returned as Aether produces it; any exception thrown by the repository
    // system reaches the caller unwrapped.
    repositorySystem collectDependencies (newSession(), collectRequest)
  }

  def newSession(): DefaultRepositorySystemSession = {

    val session = MavenRepositorySystemUtils.newSession()

    // Resources ending in ".xml" and transfers from "file:/" repositories are skipped, so only
    // remote non-XML transfers are logged, as the method followed by the repository URL and
    // resource name run together.
    session setTransferListener new AbstractTransferListener {
      override def transferInitiated(event: TransferEvent): Unit = {
        val resource = event.getResource
        if (resource.getResourceName endsWith ".xml")
          ()
        else if (resource.getRepositoryUrl startsWith "file:/")
          ()
        else {
          val method =
            // Every request type other than PUT is logged as GET.
            if (event.getRequestType == TransferEvent.RequestType.PUT)
              "PUT"
            else
              "GET"
          Log.info(s"$method ${resource.getRepositoryUrl}${resource.getResourceName}")
        }
      }
    }

    session setLocalRepositoryManager (repositorySystem newLocalRepositoryManager (
      session,
      UserLocalRepository
    ))

    // Lets artifacts built by this build's modules be found through the workspace reader instead
    // of only through repositories.
    session setWorkspaceReader new BuildWorkspaceReader(build)

    session
  }

  def resolve(artifact: Artifact): Try[File] = {
    try {
      val request = new ArtifactRequest(
        artifact,
        toArrayList(build.project.repositories),
        null
      )
      val result = repositorySystem resolveArtifact (newSession(), request)
      // The type ascription converts the Java file to the os.io File. Only
      // ArtifactResolutionException becomes a Failure; any other exception escapes the method.
      Success(result.getArtifact.getFile: File)
    }
    catch {
      case e: org.eclipse.aether.resolution.ArtifactResolutionException =>
        Failure(e)
    }
  }

  // The default remotes are always appended after the given repositories
  private def toArrayList(repositories: Seq[RemoteRepository]): ArrayList[RemoteRepository] = {
    val list = new ArrayList[RemoteRepository](repositories.size)
    repositories.foreach(list add _)
    DefaultRemotes.foreach(list add _)
    list
  }

  class BuildWorkspaceReader(build: Build) extends WorkspaceReader {

    lazy val getRepository = new WorkspaceRepository("build")

    def findArtifact(artifact: AetherArtifact): java.io.File = {
      // Matching uses the artifact id alone, so group and version are ignored. Returning null
      // tells Aether that the workspace has no such artifact.
      build.modules.find(artifact.getArtifactId == _.artifact.id) match {
        case None =>
          null
        case Some(module) =>
          val file: File = module.file(artifact)
          artifact.getExtension match {
            case "pom" =>
              if (file.exists()) {
                val conf = module.build.project.directory + Project.FileName
                // The POM is rewritten only when the configuration file exists and is newer: a
                // configuration modified at 2000 ms and a POM at 1500 ms causes a rewrite, and the
                // reverse keeps the file.
                if (conf.exists() && conf.getLastModifiedTime().toMillis > file.getLastModifiedTime().toMillis)
                  createPom(module, file)
              } else
                createPom(module, file)
            // Other extensions get the module's file path with no check that it exists.
            case _ =>
              ()
          }
          file
      }
    }

    def findVersions(artifact: AetherArtifact): java.util.List[String] = {
      build.modules.find(artifact.getArtifactId == _.artifact.id) match {
        case None =>
          Collections.emptyList()
        case Some(module) =>
          // A matched module reports the requested version as its only available version.
          java.util.Arrays.asList(artifact.getVersion)
      }
    }

    private def createPom(module: Module, file: File): Unit = {
      val pom = POM(module.artifact, build.project, module.dependencies)
      Xml.write(file, pom)
    }
  }
}

object Aether {
  val maven   = new RemoteRepository.Builder("maven", "default", "https://repo1.maven.org/maven2").build()
  val oracle  = new RemoteRepository.Builder("oracle", "default", "https://download.oracle.com/maven").build()
  val defaultRepositories: Seq[RemoteRepository] = Seq(maven)

  /**
   * Appended to every request, unlike the public defaultRepositories, which holds maven alone.
   */
  private val DefaultRemotes = Seq(maven, oracle)
  private val UserLocalRepository = new LocalRepository(Directory.UserHome / ".m2" / "repository")

  /**
   * Built on first access and shared by every Aether instance and session.
   */
  lazy val repositorySystem = {
    val locator = MavenRepositorySystemUtils.newServiceLocator()
    locator.addService(classOf[RepositoryConnectorFactory], classOf[BasicRepositoryConnectorFactory])
    locator.addService(classOf[TransporterFactory], classOf[FileTransporterFactory])
    locator.addService(classOf[TransporterFactory], classOf[HttpTransporterFactory])
    locator.addService(classOf[TransporterFactory], classOf[WagonTransporterFactory])
    // Only the "scp" hint yields a wagon; any other hint throws, and release does nothing.
    locator.setServices(classOf[WagonProvider], new WagonProvider {
      override def release(wagon: Wagon): Unit = ()
      def lookup(roleHint: String): Wagon =
        roleHint match {
          case "scp" =>
            val wagon = new ScpWagon()
            wagon setKnownHostsProvider new FileKnownHostsProvider()
            wagon
          case _ =>
            throw new Exception(s"Wagon not found for $roleHint")
        }
    })
    // Rethrowing makes a service that cannot be created fail the first access of repositorySystem.
    locator.setErrorHandler(new DefaultServiceLocator.ErrorHandler {
      override def serviceCreationFailed(`type`: Class[_], impl: Class[_], exception: Throwable): Unit = {
        throw exception
      }
    })
    locator.getService(classOf[org.eclipse.aether.RepositorySystem])
  }

}
