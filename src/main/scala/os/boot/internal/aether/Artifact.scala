package os.boot.internal.aether

/**
 * An entry of an application's classpath.
 */
case class Artifact(group: String, id: String, version: String)
