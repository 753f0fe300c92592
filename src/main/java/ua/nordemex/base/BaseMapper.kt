/*
 * Generic base for one-way conversion of an F value into a T.
 */
package ua.nordemex.base

abstract class BaseMapper<F, T> {
    abstract fun map(from: F): T
}
