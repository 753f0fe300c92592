/*
 * Lists four VIN lookup providers, one constant per source.
 */
package ua.nordemex.mvp.model.entity.dto.vin

enum class VinProvider {
    EXTERNAL,
    ELCAT,
    VINDECODER,
    CARINFO
}
