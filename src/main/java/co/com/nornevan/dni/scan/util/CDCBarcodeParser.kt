/*
 * Extracts an id number, four name fields and a birth date from fixed-width barcode text by
 * slicing at fixed character offsets. The constructor copies the first 169 characters into header
 * and sets isCDC when the marker PubDSK_1 appears anywhere in them. That flag picks between two
 * layouts for the id number and the birth date. All name getters share one layout, and no getter
 * changes state, so they can be called in any order.
 */
package co.com.nornevan.dni.scan.util

import java.io.IOException

class CDCBarcodeParser(private val source : String) {
        /**
         * In the marker layout, the id number spans header[48, 58).
         */
        private val numberStartIndex = 48
        private val numberLength = 10

        /**
         * Consecutive 23-character name fields start at 58, 81, 104 and 127, so the last one ends
         * at 150.
         */
        private val firstSurnameStartIndex = 58
        private val nameFieldLength = 23

        /**
         * The marker layout reads header[152, 160); the other layout reads source[192, 200),
         * beyond the header.
         */
        private val birthDateStartIndex = 152
        private val birthDateStartIndexCE = 192
        private val birthDateLength = 8

        /**
         * Source shorter than 169 characters makes the constructor throw; every offset below
         * indexes this header, but the CE birth date's, which lies past it in the source.
         */
        private val header: String = source.substring(0, 169)
        private val isCDC: Boolean


    init {
        val pubDskMarker = "PubDSK_1"
        isCDC = header.contains(pubDskMarker)
    }


        @Throws(IOException::class)
        fun getIdNumber() : String {
            val number : String =
                if(isCDC) {
                    val value = header.substring(
                        numberStartIndex,
                        numberStartIndex + numberLength
                    )

                    // drops zeroes only in the first two positions
                    var position = 0
                    val result = StringBuilder()
                    for (char in value) {
                        // For example, "0012345678" gives "12345678". A zero at position 1 is
                        // dropped even after a nonzero first character, so "1023456789" gives
                        // "123456789".
                        if (position < 2 && char == '0') {
                        } else {
                            result.append(char)
                        }
                        position++
                    }

                    result.toString()
                } else {
                    // strips leading zeroes; an all-zero value yields ""
                    var result = ""
                    var position = 0
                    // position is the current index, so e.g. "000000001234567890" gives
                    // "1234567890".
                    val value = header.substring(34, 52)
                    for (char in value) {
                        // The result == "" check lets only the first nonzero character set the
                        // result, so later characters cannot overwrite it.
                        if (char != '0' && result == "") {
                            result = value.substring(position)
                        }
                        position++
                    }
                    result
                }
            return number
        }

        @Throws(IOException::class)
        fun getFirstSurname() : String {
            val value = header.substring(
                firstSurnameStartIndex,
                firstSurnameStartIndex + nameFieldLength
            )
            val result = StringBuilder()
            for (char in value) {
                // Digits and punctuation are dropped, but spaces are kept, including any padding
                // at the field's end, since nothing is trimmed.
                if (char.isLetter() || char == 0x20.toChar()) {
                    result.append(char)
                }
            }
            return result.toString()
        }

        @Throws(IOException::class)
        fun getSecondSurname() : String {
            // The second surname spans header[81, 104).
            val value = header.substring(
                firstSurnameStartIndex + nameFieldLength,
                firstSurnameStartIndex + nameFieldLength + nameFieldLength
            )
            val result = StringBuilder()
            for (char in value) {
                if (char.isLetter() || char == 0x20.toChar()){
                    result.append(char)
                }
            }
            return result.toString()
        }

        @Throws(IOException::class)
        fun getFirstName() : String {
            // The first name spans header[104, 127).
            val value = header.substring(
                firstSurnameStartIndex + nameFieldLength * 2,
                firstSurnameStartIndex + nameFieldLength * 3
            )
            val result = StringBuilder()
            for (char in value) {
                if (char.isLetter() || char ==  0x20.toChar()) {
                    result.append(char)
                }
            }
            return result.toString()
        }

        @Throws(IOException::class)
        fun getSecondName() : String {
            // The second name spans header[127, 150).
            val value = header.substring(
                firstSurnameStartIndex + nameFieldLength * 3,
                firstSurnameStartIndex + nameFieldLength * 4
            )
            val result = StringBuilder()
            for (char in value) {
                if (char.isLetter() || char ==  0x20.toChar()) {
                    result.append(char)
                }
            }
            return result.toString()
        }

        fun getBirthDate() : String {
            // Any exception becomes an empty string. For example, a source shorter than 200
            // characters in the non-marker layout returns "".
            return try {
                val value = if(isCDC) {
                    header.substring(
                        birthDateStartIndex,
                        birthDateStartIndex + birthDateLength
                    )
                } else {
                    source.substring(
                        birthDateStartIndexCE,
                        birthDateStartIndexCE + birthDateLength
                    )
                }
                value
            } catch (exc: Exception) {
                ""
            }
        }

    }
