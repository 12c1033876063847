/*
 * Aliases String as the type for error messages in this package.
 */
package os

package object lang {
	type ErrorMessage = String
}
