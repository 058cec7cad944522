/*
 * Points per check; the nonzero ones, 20+15+25+40, add up to DNI_TOTAL_POINTS.
 */
package co.com.nornevan.dni.scan.controller

const val DNI_BARCODE_NUMBER = 0
const val DNI_BARCODE_NAME = 0
const val DNI_BARCODE_BIRTHDATE = 0

const val DNI_TEXT_NUMBER = 20
const val DNI_TEXT_NAME = 15
const val DNI_TEXT_BIRTHDATE = 0

const val DNI_TYPE = 25
const val DNI_PHOTOCOPY = 40

const val DNI_TOTAL_POINTS = 100
