package os.lang

import scala.util.{Failure, Success, Try}

object Or {

  /**
   * Type lambdas that fix one parameter, e.g. Or.G[Int]#B is Or[Int, *] with the bad type left
   * open.
   */
  trait G[GOOD] { type B[BAD] = Or[GOOD,BAD] }
  trait B[BAD]  { type G[GOOD] = Or[GOOD,BAD] }

  def from[G](theTry: Try[G]): Or[G, Throwable] = theTry match {
    case Success(g) => Good(g)
    case Failure(e) => Bad(e)
  }

  /**
   * Either keeps the failure on the Left, so the parameters swap: Either[B, G] becomes Or[G, B].
   */
  def from[B, G](either: Either[B, G]): Or[G, B] =
    either match {
      case Right(g) => Good(g)
      case Left(b)  => Bad(b)
    }

  /**
   * orElse is by-name and is evaluated only when the option is None.
   */
  def from[G, B](option: Option[G], orElse: => B): Or[G, B] =
    option match {
      case Some(g) => Good(g)
      case None    => Bad(orElse)
    }
}
sealed abstract class Or[+G, +B] {

  /**
   * Both flags default to false; each subclass overrides exactly one to true.
   */
  val isGood: Boolean = false
  val isBad: Boolean  = false

  def badMap[C](f: B => C): Or[G, C]

  def exists(p: G => Boolean): Boolean

  /**
   * A Fail from f turns a Good into Bad(error); a Bad is returned unchanged without calling f.
   */
  def filter[C >: B](f: G => Validation[C]): Or[G, C]

  def flatMap[H, C >: B](f: G => Or[H, C]): Or[H, C]

  def foreach(f: G => Unit): Unit

  def get: G

  def getOrElse[H >: G](default: => H): H

  def map[H](f: G => H): Or[H, B]

  def recover[H >: G](f: B => H): Or[H, B]

  def recoverWith[H >: G, C](f: B => Or[H, C]): Or[H, C]

  /**
   * Lets for-comprehension guards work on Or; the guard must return a Validation, not a Boolean.
   */
  def withFilter[C >: B](f: G => Validation[C]): Or[G, C] = filter(f)

  /** Folds over this Or instance, executing the `gf` function if this is Good, or executing the
    * `bf` function if this is Bad, and returning the result.
    *
    * @param gf the function to execute if this Or is a Good, and return value if it is.
    * @param bf the function to execute if this Or is a Bad, and return value if it is.
    * @return the result of `gf` if this is a Good, or the result of `bf` if this is a Bad.
    */
  def fold[V](gf: G => V, bf: B => V): V

  def forall(f: G => Boolean): Boolean

  def orElse[H >: G, C >: B](alternative: => Or[H, C]): Or[H, C]

  def swap: Or[B, G]

  def toEither: Either[B, G]

  def toOption: Option[G]

  def toSeq: scala.collection.immutable.IndexedSeq[G]

  def toTry(implicit ev: B <:< Throwable): Try[G]

  /**
   * Like `map` and `badMap` rolled into one, this method executes the first function if this is good and
   * the second if this is bad.
   *
   * @param gf the function to apply if this is a `Good`
   * @param bf the function to apply if this is a `Bad`
   * @tparam H the type of the `Good` value in the returned `Or`
   * @tparam C the type of the `Bad` value in the returned `Or`
   * @return an `Or` containing the result of the function that was applicable to the value it contains
   */
  def transform[H, C](gf: G => Or[H, C], bf: B => Or[H, C]): Or[H, C]
}

object Good {
  class GoodType[G] {
    /**
     * Fixes the good type so a Bad can be typed up front: Good[Int].orBad("e") is an Or[Int,
     * String].
     */
    def orBad[B](b: B): Or[G, B] = Bad(b)
    override def toString: String = "GoodType"
  }
  def apply[G]: GoodType[G] = new GoodType[G]
}

final case class Good[+G](g: G) extends Or[G, Nothing] {
  override val isGood = true

  def orBad[C]: Or[G, C] = this

  def get: G = g

  def map[H](f: G => H): Or[H, Nothing] = Good(f(g))
  def badMap[C](f: Nothing => C): Or[G, C] = this

  def recover[H >: G](f: Nothing => H): Or[H, Nothing] = this

  def recoverWith[H >: G, C](f: Nothing => Or[H, C]): Or[H, C] = this

  def foreach(f: G => Unit): Unit = f(g)

  def flatMap[H, C](f: G => Or[H, C]): Or[H, C] = f(g)

  def filter[C](f: G => Validation[C]): Or[G, C] =
    f(g) match {
      case Fail(error) => Bad(error)
      case Pass => this
    }

  def exists(p: G => Boolean): Boolean = p(g)

  def forall(p: G => Boolean): Boolean = p(g)

  /**
   * default is never evaluated for a Good.
   */
  def getOrElse[H >: G](default: => H): G = g

  def orElse[H >: G, C](alternative: => Or[H, C]): Or[G, Nothing] = this

  def toOption = Some(g)

  def toSeq: scala.collection.immutable.IndexedSeq[G] = Vector(g)

  def toEither: Either[Nothing, G] = Right(g)

  /**
   * ev is required only for the signature to match; it is unused here.
   */
  def toTry(implicit ev: Nothing <:< Throwable) = Success(g)

  def swap: Or[Nothing, G] = Bad(g)

  def transform[H, C](gf: G => Or[H, C], bf: Nothing => Or[H, C]): Or[H, C] = gf(g)

  def fold[V](gf: G => V, bf: Nothing => V): V = gf(g)
}

final case class Bad[+B](b: B) extends Or[Nothing, B] {
  override val isBad = true

  /**
   * The exception message embeds the bad value, e.g. "Bad(oops).get".
   */
  def get: Nothing = throw new NoSuchElementException(s"Bad($b).get")

  def map[H](f: Nothing => H): Or[H, B] = this
  def badMap[C](f: B => C): Or[Nothing, C] = Bad(f(b))

  /**
   * Always yields a Good; use recoverWith when the handler may fail again.
   */
  def recover[H](f: B => H): Or[H, B] = Good(f(b))

  def recoverWith[H, C](f: B => Or[H, C]): Or[H, C] = f(b)

  def foreach(f: Nothing => Unit): Unit = { }

  def flatMap[H, C >: B](f: Nothing => Or[H, C]): Or[H, C] = this

  def filter[C >: B](f: Nothing => Validation[C]): Or[Nothing, C] = this

  def exists(p: Nothing => Boolean): Boolean = false

  /**
   * Vacuously true for a Bad, while exists is false.
   */
  def forall(p: Nothing => Boolean): Boolean = true

  def getOrElse[H](default: => H): H = default

  def orElse[H, C >: B](alternative: => Or[H, C]): Or[H, C] = alternative

  def toOption = None

  def toSeq: scala.collection.immutable.IndexedSeq[Nothing] = Vector.empty

  def toEither: Either[B, Nothing] = Left(b)

  def toTry(implicit ev: B <:< Throwable) = Failure(b)

  def swap: Or[B, Nothing] = Good(b)

  def transform[H, C](gf: Nothing => Or[H, C], bf: B => Or[H, C]): Or[H, C] = bf(b)

  def fold[V](gf: Nothing => V, bf: B => V): V = bf(b)
}
