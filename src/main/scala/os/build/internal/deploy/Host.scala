/*
 * A deploy target: an id, a repository URL for each artifact, and hooks run before and after the
 * deploy.
 */
package os.build
package internal
package deploy

import os.build.internal.aether.Artifact
import org.eclipse.aether.deployment.DeployRequest

trait Host {
  val id: String

  def getUrl(artifact: Artifact): String

  def beforeDeploy(build: Build, request: DeployRequest)

  def afterDeploy(build: Build)
}
