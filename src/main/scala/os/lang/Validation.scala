/*
 * Pass-or-fail check results, chained by && that keeps the first failure.
 */
package os.lang

sealed trait Validation[+E] {
  def &&[F >: E](other: => Validation[F]): Validation[F]
}

case object Pass extends Validation[Nothing] {
  def && [F] (other: => Validation[F]): Validation[F] = other
}

case class Fail[E](error: E) extends Validation[E] {
  /**
   * Other is by-name and never evaluated here, so later checks never run.
   */
  def && [F >: E] (other: => Validation[F]) : Validation[F] = this
}
