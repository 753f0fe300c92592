package ua.nordemex.utils

class VIN {

    companion object {
        // 17 characters: digits and Latin capitals without I, O and Q.
        private val VIN_PATTERN = Regex("[A-HJ-NPR-Z0-9]{17}")

        fun isVinValid(vin: String): Boolean = VIN_PATTERN.matches(vin)
    }
}
