package com.drarelio.teesheet

import com.drarelio.teesheet.data.ApiException

/**
 * Form state for booking one slot; submitting and refusal track the latest attempt.
 */
data class CreateState(
    val slotId: Long,
    val time: String,
    val joining: Boolean = false,
    val seatsLeft: Int = 4,
    val submitting: Boolean = false,
    /** Failure to show for the last attempt; null = clean. */
    val refusal: ApiException? = null,
)
