package com.drarelio.teesheet

import com.drarelio.teesheet.data.ApiException
import com.drarelio.teesheet.data.BookingDetail

/**
 * Everything the booking panel needs, in one place.
 */
data class PanelState(
    val bookingId: Long? = null,
    val detail: BookingDetail? = null,
    val loading: Boolean = false,
    /** A booking change in flight. */
    val acting: Boolean = false,
    /** The club turned a change down. */
    val refusal: ApiException? = null,
)
