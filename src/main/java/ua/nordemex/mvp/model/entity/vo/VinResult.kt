/*
 * A named section paired with string key-value info, which is empty by default.
 */
package ua.nordemex.mvp.model.entity.vo

import java.util.HashMap

data class VinResult(var section: String, var info:Map<String, String> = HashMap())
