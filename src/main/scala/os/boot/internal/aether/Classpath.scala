package os.boot.internal.aether

/**
 * The classpath of an application: the artifacts it needs and the repositories (URLs) that serve
 * them.
 */
class Classpath(val artifacts: Seq[Artifact], val repositories: Seq[String]) {

  def toXml: String =
    <classpath>
      {artifacts.map(a => <artifact group={a.group} id={a.id} version={a.version}/>)}
      {repositories.map(url => <repository url={url}/>)}
    </classpath>.toString

}
