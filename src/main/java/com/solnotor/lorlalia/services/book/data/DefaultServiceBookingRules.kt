/*
 * Pairs each booking policy with a title and a description string resource, giving two fixed
 * entries, cancellation and scheduling.
 */
package com.solnotor.lorlalia.services.book.data

import com.solnotor.lorlalia.fninefitnesstraining.R

enum class DefaultServiceBookingRules(val titleRes: Int, val descriptionRes: Int) {
    Cancellation(R.string.service_cancellation_policy_title, R.string.service_cancellation_policy_value),
    Scheduling(R.string.service_scheduling_policy_title, R.string.service_scheduling_policy_message)
}
