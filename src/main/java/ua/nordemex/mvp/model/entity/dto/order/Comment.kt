/*
 * Declares a class with no properties or methods.
 */
package ua.nordemex.mvp.model.entity.dto.order

class Comment
