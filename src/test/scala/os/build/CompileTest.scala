/*
 * Writes a small mixed Java and Scala project with Fixture and compiles it. The tests check the
 * per-module class files under .build/bin and the module jar under .build/artifact. They also
 * check the up-to-date notice on a second compile, and that a BuildError stops the build on Scala
 * or Java compile errors.
 */
package os.build

import org.junit.Assert._
import org.junit.Test
import os.build.Fixture._
import os.build.internal.BuildError

class CompileTest {

  /**
   * All sources sit in the core module. The properties file must end up beside the compiled
   * classes and inside the jar.
   */
  val Sources = Seq(
    Project.FileName -> s"org.demo.app ~ 1.0\ndependencies $ScalaLibrary;\n",
    "core/demo/Greeter.java" -> "package demo; public class Greeter { public static String greet() { return \"hi\"; } }",
    "core/demo/App.scala" -> "package demo\nobject App { def greeting = Greeter.greet() }\n",
    "core/demo/app.properties" -> "greeting=hi\n"
  )

  @Test def compilesJavaScalaAndResources(): Unit = {
    val directory = project(Sources: _*)
    Command.compile(load(directory))
    // App.scala declares an object, so scalac emits both App.class and App$.class.
    val expected = Seq("demo/Greeter.class", "demo/App.class", "demo/App$.class", "demo/app.properties")
    expected.foreach(name => assertTrue(name, (directory / ".build" / "bin" / "core" + name).exists()))
    assertTrue(expected.toSet.subsetOf(entries(directory / ".build" / "artifact" + "core.jar")))

    // An unchanged module prints an up-to-date notice instead of being compiled again.
    assertTrue(output(Command.compile(load(directory))).contains("core: is up to date."))
  }

  @Test(expected = classOf[BuildError])
  def scalaSyntaxErrorStopsTheBuild(): Unit =
    Command.compile(load(project(Sources :+ ("core/demo/Broken.scala" -> "object Broken {"): _*)))

  @Test(expected = classOf[BuildError])
  def javaTypeErrorStopsTheBuild(): Unit =
    Command.compile(load(project(Sources :+ ("core/demo/Broken.java" -> "package demo; class Broken { int x = \"s\"; }"): _*)))

  @Test def cleanEmptiesTheBuildFolder(): Unit = {
    val directory = project(Sources: _*)
    val loaded = load(directory)
    Command.compile(loaded)
    Command.clean(loaded)
    assertTrue((directory / ".build").exists())
    // Clean must keep the .build folder itself and leave it empty.
    assertEquals(0, (directory / ".build").jFile.list().length)
  }

}
