/*
 * Defines national ID validation states, each as an integer code from 0 to 5 and a string key;
 * missing has only a string.
 */
package co.com.nornevan.network

const val ON_REVISION = 1
const val ON_REVISION_STRING = "on_revision"

const val PENDING = 0
const val PENDING_STRING = "pending"

const val APPROVED = 3
const val APPROVED_STRING = "approved"

const val MANUALLY_APPROVED = 2
const val MANUALLY_APPROVED_STRING = "manually_approved"

const val MANUALLY_REJECTED = 4
const val MANUALLY_REJECTED_STRING = "manually_rejected"

const val REJECTED = 5
const val REJECTED_STRING = "rejected"

const val MISSING_STRING = "missing"
