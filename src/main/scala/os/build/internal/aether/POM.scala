package os.build.internal.aether

import os.build.{Dependency, Project}

import scala.xml.Node

object POM {

  def apply(artifact: Artifact, project: Project, dependencies: Seq[Dependency]): Node =
    <project>
      <modelVersion>4.0.0</modelVersion>
      <groupId>{artifact.group}</groupId>
      <artifactId>{artifact.id}</artifactId>
      <version>{artifact.version}</version>
      {createDependencies(dependencies) ++ createRepositories(project)}
    </project>

  def createDependencies(dependencies: Seq[Dependency]) =
    if (dependencies.isEmpty) Nil
    else {
      <dependencies>
        {
          for (dependency <- dependencies) yield
            <dependency>
              <groupId>{dependency.group}</groupId>
              <artifactId>{dependency.id}</artifactId>
              <version>{dependency.version}</version>
              {
                if (dependency.exclusions.nonEmpty) {
                  <exclusions>
                    {
                      for (exclusion <- dependency.exclusions) yield
                        <exclusion>
                          <groupId>{exclusion.group}</groupId>
                          <artifactId>{exclusion.id}</artifactId>
                        </exclusion>
                    }
                  </exclusions>
                }
              }
            </dependency>
        }
      </dependencies>
    }

  def createRepositories(project: Project) =
    if (project.repositories.isEmpty) Nil
    else {
      <repositories>
        {
          for (repository <- project.repositories) yield
            <repository>
              <id>{repository.getId}</id>
              <url>{repository.getUrl}</url>
            </repository>
        }
      </repositories>
    }

}
