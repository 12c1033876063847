/*
 * Runs the deploy command: it rejects projects with snapshot dependencies, looks up the project's
 * host, authenticates, then cleans and installs the build before sending its artifacts to the
 * host's repository through Aether. The host's hooks run just before and just after the repository
 * deploy call, and any failed check only logs an error and stops.
 */
package os.build
package internal
package deploy

import os.build.internal.aether.Aether
import os.build.internal.aether.Artifact
import os.build.internal.aether.Artifact._
import os.build.internal.aether.Authenticate
import os.build.internal.deploy.sonatype.Sonatype
import os.lang._
import org.eclipse.aether.deployment.DeployRequest
import org.eclipse.aether.repository.RemoteRepository.Builder

object Deploy extends ICommand {
  lazy val hosts: Map[String, Host] = Map(Sonatype.id -> Sonatype)

  override def apply(build: Build) {
    Log("deploy") {
      testProject(build.project) match {
        case Fail(msg) =>
          Log.error(msg)
        case Pass =>
          hosts.get(build.project.host) match {
            case None => Log.error(s"Unknown host ${build.project.host}.")
            case Some(host) =>
              Authenticate(host.id) match {
                case Bad(msg) =>
                  Log.error(msg)
                case Good(authentication) =>
                  // Clean and Install run only once validation and authentication pass, and before
                  // any artifact is attached to the request.
                  Clean(build)
                  Install(build)
                  val request = new DeployRequest
                  request.setRepository(
                    new Builder(host.id, "default", host.getUrl(build.artifact))
                      .setAuthentication(authentication)
                      .build
                  )
                  prepareRequest(build, request)
                  host.beforeDeploy(build, request)
                  Aether.repositorySystem.deploy(build.aether.newSession, request)
                  host.afterDeploy(build)
              }
          }
      }
    }
  }

  /**
   * Attaches the POM, the main artifact and its sources, plus the plugin POM, plugin and plugin
   * sources when build.plugin is defined, each with its file taken from build.file.
   */
  def prepareRequest(build: Build, request: DeployRequest) {
    val artifact = build.artifact
    addArtifact(Pom(artifact))
    addArtifact(artifact.copy())
    addArtifact(Sources(artifact))
    build.plugin map { _ =>
      addArtifact(PluginPom(artifact))
      addArtifact(Plugin(artifact))
      addArtifact(PluginSources(artifact))
    }

    def addArtifact(artifact: Artifact) {
      artifact.file = Some(build.file(artifact))
      request.addArtifact(artifact)
    }
  }

  /**
   * Fails on the first dependency whose version ends in -SNAPSHOT, such as 1.0-SNAPSHOT, and
   * returns Pass when there is none.
   */
  def testProject(project: Project): Validation[ErrorMessage] = {
    project.dependencies.foreach { dependency =>
      if (dependency.version endsWith "-SNAPSHOT") {
        return Fail(s"Snapshot dependency in classpath: ${dependency.id} % ${dependency.version}")
      }
    }

    Pass
  }
}
