package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.BookingDetail

/** Cancel a booking, optionally waiving the penalty. */
suspend fun Api.cancelBookingAction(id: Long, reason: String?, waivePenalty: Boolean): BookingDetail =
    cancelBooking(id, reason.orEmpty(), waivePenalty)
